// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity: an entity with health, two hands and an item in use.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.phys.Vec3;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.effect.MobEffectInstance;

public abstract class LivingEntity extends Entity implements ItemOwner {
    /** Starts at the default maximum: the hands' stacks are not there yet while the entity is built. */
    private float health = (float) Attributes.MAX_HEALTH.value().getDefaultValue();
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
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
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
    /** Lets go of the item in use: the item is told the ticks its use had left, then the use ends. */
    public void releaseUsingItem() {
        ItemStack used = getUseItem();
        if (isUsingItem()) used.getItem().releaseUsing(used, level(), this, getUseItemRemainingTicks());
        stopUsingItem();
    }

    public boolean isFallFlying() { return false; }
    public boolean isSleeping() { return false; }
    public boolean onClimbable() { return false; }

    private int useStartTick;
    /** Ticks since the item in use was raised; 0 when none is in use. */
    public int getTicksUsingItem() { return usedHand == null ? 0 : tickCount - useStartTick; }

    private Entity lastHurtMob;
    private DamageSource lastDamageSource;
    /** Health falls by the amount; at none left the entity dies (is removed as killed). */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isRemoved() || amount <= 0.0F) return false;
        lastDamageSource = source;
        setHealth(getHealth() - amount);
        if (getHealth() <= 0.0F) remove(RemovalReason.KILLED);
        return true;
    }
    public DamageSource getLastDamageSource() { return lastDamageSource; }
    /**
     * The attribute's base value plus the flat modifiers of the stacks held in the slots they name, with the
     * entity's own modifiers: additions, then multiples of that value, then multiples of the total.
     */
    public double getAttributeValue(Holder<Attribute> attribute) {
        double value = attribute.value().getDefaultValue();
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND}) {
            for (ItemAttributeModifiers.Entry entry : getItemBySlot(slot).getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY).modifiers()) {
                if (entry.attribute().value() == attribute.value() && entry.slot().test(slot)
                        && entry.modifier().operation() == AttributeModifier.Operation.ADD_VALUE) value += entry.modifier().amount();
            }
        }
        double base = 1.0, total = 1.0;
        for (AttributeModifier modifier : getAttribute(attribute).getModifiers()) {
            switch (modifier.operation()) {
                case ADD_VALUE -> value += modifier.amount();
                case ADD_MULTIPLIED_BASE -> base += modifier.amount();
                case ADD_MULTIPLIED_TOTAL -> total *= 1.0 + modifier.amount();
            }
        }
        return value * base * total;
    }
    /** Pushed away from the given direction (x, z), as a hit pushes. */
    public void knockback(double strength, double x, double z) {
        Vec3 away = new Vec3(x, 0.0, z).normalize().scale(strength);
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(new Vec3(motion.x / 2.0 - away.x, onGround() ? Math.min(0.4, motion.y / 2.0 + strength) : motion.y, motion.z / 2.0 - away.z));
    }
    public boolean isMobilityRestricted() { return false; }
    public boolean isAutoSpinAttack() { return false; }
    public void setLastHurtMob(Entity entity) { lastHurtMob = entity; }
    public Entity getLastHurtMob() { return lastHurtMob; }
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? getMainHandItem() : slot == EquipmentSlot.OFFHAND ? getOffhandItem() : ItemStack.EMPTY;
    }
    private float absorption;
    public float getAbsorptionAmount() { return absorption; }
    public void setAbsorptionAmount(float amount) { absorption = Math.max(0.0F, amount); }
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    /** The entity's instance of the attribute, at the attribute's default base. */
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.computeIfAbsent(attribute, a -> new AttributeInstance(a.value().getDefaultValue()));
    }
    /** No status effect is applied in this host. */
    public boolean hasEffect(Holder<MobEffect> effect) { return false; }
    @Override
    public float maxUpStep() { return (float) getAttribute(Attributes.STEP_HEIGHT).getBaseValue(); }

    public int getUseItemRemainingTicks() { return isUsingItem() ? getUseItem().getUseDuration(this) - getTicksUsingItem() : 0; }

    @Override
    public LivingEntity asLivingEntity() { return this; }

    protected boolean dead;

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
    }

    protected float getJumpPower() {
        return 0.0F;
    }

    public boolean addEffect(MobEffectInstance effect, Entity source) {
        return false;
    }

    public void forceAddEffect(MobEffectInstance effect, Entity source) {
    }

    protected void onEffectUpdated(MobEffectInstance effect, boolean forced, Entity source) {
    }

    protected void onEffectRemoved(MobEffectInstance effect) {
    }

    public boolean isBlocking() {
        return false;
    }

    public void swing(InteractionHand hand, boolean sendToSelf) {
    }

    protected void actuallyHurt(DamageSource source, float amount) {
    }

    public void die(DamageSource source) {
    }
}
