// Stand-in for Minecraft's net.minecraft.world.item.FireworkRocketItem: an item kind the project tells apart by its class; used while gliding it boosts.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class FireworkRocketItem extends Item {
    public FireworkRocketItem(Properties properties) {
        super(properties);
    }

    /** Used while gliding, the rocket boosts the player (this host moves nothing); otherwise nothing happens. */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return player.isFallFlying() ? InteractionResult.SUCCESS : InteractionResult.PASS;
    }
}
