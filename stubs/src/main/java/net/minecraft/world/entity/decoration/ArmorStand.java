// Stand-in for Minecraft's net.minecraft.world.entity.decoration.ArmorStand: a living entity that only wears and holds items.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Only the hands hold items; unlike Minecraft's armor stand, its armor slots stay empty here.
 */
public class ArmorStand extends LivingEntity {
    private final ItemStack[] hands = {ItemStack.EMPTY, ItemStack.EMPTY};

    public ArmorStand(Level level) { super(level); }

    @Override public ItemStack getItemInHand(InteractionHand hand) { return hands[hand.ordinal()]; }
    @Override public void setItemInHand(InteractionHand hand, ItemStack stack) { hands[hand.ordinal()] = stack; }
}
