// Stand-in for Minecraft's net.minecraft.world.item.FishingRodItem: use casts a hook, or reels in the one out.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.level.Level;

public class FishingRodItem extends Item {
    public FishingRodItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (player.fishing != null) {
            // Discards the hook; Minecraft reels it in, wearing the rod by the result.
            if (!level.isClientSide()) player.fishing.discard();
        } else if (!level.isClientSide()) {
            level.addFreshEntity(new FishingHook(player, level, 0, 0));
        }
        return InteractionResult.SUCCESS;
    }
}
