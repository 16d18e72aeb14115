// Stand-in for Minecraft's net.minecraft.world.entity.projectile.FishingHook: the bobber a rod casts; its owner's fishing field points at it while it lives.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.InterpolationHandler;
import net.minecraft.world.item.ItemStack;

public class FishingHook extends Projectile {
    private Entity hookedIn;

    /** Cast from the player's eyes; the player's fishing field is set to this hook. */
    public FishingHook(Player player, Level level, int luck, int lureSpeed) {
        super(EntityType.FISHING_BOBBER, level);
        setOwner(player);
        setPos(player.getEyePosition());
        player.fishing = this;
    }

    public Player getPlayerOwner() { return getOwner() instanceof Player player ? player : null; }
    public Entity getHookedIn() { return hookedIn; }
    protected void setHookedEntity(Entity entity) { hookedIn = entity; }

    /** A removed hook is no longer its owner's. */
    @Override
    public void remove(RemovalReason reason) {
        super.remove(reason);
        if (getPlayerOwner() != null && getPlayerOwner().fishing == this) getPlayerOwner().fishing = null;
    }

    private int nibble;
    private int timeUntilLured;
    private int timeUntilHooked;
    /** Where the host counts the bite timers down; it catches nothing. */
    private void catchingFish(BlockPos pos) { }

    private int life;

    private void checkCollision() {
    }

    private boolean shouldStopFishing(Player player) {
        return false;
    }

    public int retrieve(ItemStack rod) {
        return 0;
    }

    public InterpolationHandler getInterpolation() {
        return new InterpolationHandler();
    }

    public boolean shouldRenderAtSqrDistance(double distance) {
        return true;
    }
}
