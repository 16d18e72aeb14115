// Stand-in for Minecraft's net.minecraft.world.entity.TamableAnimal: an animal a player can tame; it then has an owner.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * An animal that can be tamed, keeping its hand items in a map; setTame ignores applyEffect here,
 * unlike Minecraft, which then applies the taming side effects.
 */
public abstract class TamableAnimal extends Mob implements OwnableEntity {
    private final Map<InteractionHand, ItemStack> hands = new EnumMap<>(InteractionHand.class);
    private EntityReference<LivingEntity> owner;
    private boolean tame;

    protected TamableAnimal(Level level) {
        super(level);
    }

    public boolean isTame() { return tame; }
    public void setTame(boolean tame, boolean applyEffect) { this.tame = tame; }
    @Override
    public EntityReference<LivingEntity> getOwnerReference() { return owner; }
    public void setOwnerReference(EntityReference<LivingEntity> owner) { this.owner = owner; }
    public void setOwner(LivingEntity owner) { setOwnerReference(owner == null ? null : EntityReference.of(owner)); }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) { return hands.getOrDefault(hand, ItemStack.EMPTY); }
    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) { hands.put(hand, stack); }
}
