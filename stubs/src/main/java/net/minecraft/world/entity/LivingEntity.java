// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity: an entity with health, two hands and an item in use.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private float health = getMaxHealth();
    private InteractionHand usedHand;
    public float yBodyRot;
    public float yBodyRotO;

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    protected LivingEntity(Level level) {
        super(level);
    }

    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.clamp(health, 0.0F, getMaxHealth()); }
    public float getMaxHealth() { return 20.0F; }
    public float getScale() { return 1.0F; }

    public abstract ItemStack getItemInHand(InteractionHand hand);
    public abstract void setItemInHand(InteractionHand hand, ItemStack stack);
    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }
    public ItemStack getOffhandItem() { return getItemInHand(InteractionHand.OFF_HAND); }
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }

    public boolean isUsingItem() { return usedHand != null; }
    public InteractionHand getUsedItemHand() { return usedHand == null ? InteractionHand.MAIN_HAND : usedHand; }
    public ItemStack getUseItem() { return usedHand == null ? ItemStack.EMPTY : getItemInHand(usedHand); }
    public void startUsingItem(InteractionHand hand) { if (!getItemInHand(hand).isEmpty()) { usedHand = hand; useStartTick = tickCount; } }
    public void stopUsingItem() { usedHand = null; }

    public boolean isFallFlying() { return false; }
    public boolean isSleeping() { return false; }
    public boolean onClimbable() { return false; }

    private int useStartTick;
    /** Ticks since the item in use was raised; 0 when none is in use. */
    public int getTicksUsingItem() { return usedHand == null ? 0 : tickCount - useStartTick; }
}
