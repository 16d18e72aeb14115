// Stand-in for Minecraft's net.minecraft.world.item.BowItem: use draws the bow; releasing it shoots an arrow along the look, faster the longer it was drawn (full at 20 ticks). This host's bow needs no arrows to shoot.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.level.Level;

public class BowItem extends ProjectileWeaponItem {
    public BowItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.BOW;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 72000;
    }

    /** A draw of under two ticks shoots nothing. */
    @Override
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int remainingUseDuration) {
        float power = Math.min(1.0F, (getUseDuration(stack, entity) - remainingUseDuration) / 20.0F);
        if (power < 0.1F || level.isClientSide()) return false;
        Arrow arrow = new Arrow(level, entity);
        arrow.setDeltaMovement(entity.getLookAngle().scale(power * 3.0F));
        return level.addFreshEntity(arrow);
    }
}
