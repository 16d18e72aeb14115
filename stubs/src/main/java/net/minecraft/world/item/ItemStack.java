// Stand-in for Minecraft's net.minecraft.world.item.ItemStack: an item, a count and the stack's data components (the item's defaults, then the stack's own changes).
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.InteractionHand;
import net.minecraft.core.Holder;
import com.telvibex.essence_ascendance.equipment.EquipmentPolicyStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.enchantment.Enchantment;
import java.util.List;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public final class ItemStack implements EquipmentPolicyStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(Item item, int count) {
        this(item, count, item == null ? new HashMap<>() : new HashMap<>(item.components));
    }

    public ItemStack(Item item) {
        this(item, 1);
    }

    private ItemStack(Item item, int count, Map<DataComponentType<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return !isEmpty() && BuiltInRegistries.ITEM.isInTag(tag, item);
    }

    public ItemUseAnimation getUseAnimation() {
        return getItem().getUseAnimation(this);
    }

    public int getUseDuration(LivingEntity entity) {
        return getItem().getUseDuration(this, entity);
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) {
            this.count = count;
            policyRevision++;
        }
    }

    /**
     * Reads the item's default limit; Minecraft reads the stack's own max stack size component,
     * which an item or stack can change.
     */
    public int getMaxStackSize() {
        return isEmpty() ? 64 : item.getDefaultMaxStackSize();
    }

    public ItemStack copyWithCount(int count) {
        return isEmpty() ? EMPTY : new ItemStack(item, count, new HashMap<>(components));
    }

    public ItemStack copy() {
        return copyWithCount(count);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value == null ? fallback : value;
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        if (this == EMPTY) return null;
        policyRevision++;
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return this == EMPTY ? null : (T) components.remove(type);
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && (a.isEmpty() && b.isEmpty() || a.components.equals(b.components));
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    /**
     * The unbreakable component is not checked here, unlike Minecraft, where it makes a stack
     * undamageable.
     */
    public boolean isDamageableItem() {
        return has(DataComponents.MAX_DAMAGE) && has(DataComponents.DAMAGE);
    }

    public int getDamageValue() {
        return Math.clamp(getOrDefault(DataComponents.DAMAGE, 0), 0, getMaxDamage());
    }

    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, Math.clamp(damage, 0, getMaxDamage()));
    }

    public int getMaxDamage() {
        return getOrDefault(DataComponents.MAX_DAMAGE, 0);
    }

    @Override
    public String toString() {
        return getCount() + " " + Objects.toString(net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(getItem()));
    }

    /** Item id, count and the custom data component; an empty stack is refused. */
    public static final com.mojang.serialization.Codec<ItemStack> CODEC = com.mojang.serialization.Codec.of(
            (stack, ops) -> stack.isEmpty() ? com.mojang.serialization.DataResult.error(() -> "Empty stack")
                    : com.mojang.serialization.DataResult.success(ops.convertFrom(net.minecraft.nbt.NbtOps.INSTANCE, stack.saveTag())),
            (ops, input) -> {
                ItemStack stack = net.minecraft.nbt.NbtOps.INSTANCE.convertFrom(ops, input) instanceof net.minecraft.nbt.CompoundTag tag
                        ? loadTag(tag) : EMPTY;
                return stack.isEmpty() ? com.mojang.serialization.DataResult.error(() -> "Not an item stack")
                        : com.mojang.serialization.DataResult.success(stack);
            });
    /** As CODEC, with an empty stack written as an empty compound and read back as EMPTY. */
    public static final com.mojang.serialization.Codec<ItemStack> OPTIONAL_CODEC = com.mojang.serialization.Codec.of(
            (stack, ops) -> com.mojang.serialization.DataResult.success(ops.convertFrom(net.minecraft.nbt.NbtOps.INSTANCE,
                    stack.isEmpty() ? new net.minecraft.nbt.CompoundTag() : stack.saveTag())),
            (ops, input) -> com.mojang.serialization.DataResult.success(
                    net.minecraft.nbt.NbtOps.INSTANCE.convertFrom(ops, input) instanceof net.minecraft.nbt.CompoundTag tag ? loadTag(tag) : EMPTY));

    /**
     * Only the custom data component is kept; Minecraft's codec writes every component the stack
     * changed from its item's defaults.
     */
    private net.minecraft.nbt.CompoundTag saveTag() {
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        tag.putString("id", net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(item).toString());
        tag.putInt("count", count);
        net.minecraft.world.item.component.CustomData data = get(DataComponents.CUSTOM_DATA);
        if (data != null) tag.put("custom_data", data.copyTag());
        return tag;
    }

    private static ItemStack loadTag(net.minecraft.nbt.CompoundTag tag) {
        Item item = net.minecraft.core.registries.BuiltInRegistries.ITEM.getValue(
                net.minecraft.resources.Identifier.tryParse(tag.getStringOr("id", "")));
        int count = tag.getIntOr("count", 0);
        if (item == null || item == Items.AIR || count <= 0) return EMPTY;
        ItemStack stack = new ItemStack(item, count);
        tag.getCompound("custom_data").ifPresent(data -> stack.set(DataComponents.CUSTOM_DATA,
                net.minecraft.world.item.component.CustomData.of(data)));
        return stack;
    }

    public ItemStack(net.minecraft.world.level.ItemLike item) {
        this(item.asItem());
    }

    public ItemEnchantments getEnchantments() { return getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY); }
    /** Wears a damageable stack by the amount; at its maximum damage it breaks (the stack empties). */
    public void hurtAndBreak(int amount, LivingEntity owner, EquipmentSlot slot) {
        if (!isDamageableItem() || amount <= 0) return;
        int damage = getDamageValue() + amount;
        // Nothing here lowers the wear, such as Unbreaking or creative mode, and a break empties
        // the whole stack; Minecraft shrinks it by one.
        if (damage >= getMaxDamage()) setCount(0);
        else setDamageValue(damage);
    }
    public void hurtAndBreak(int amount, LivingEntity owner, InteractionHand hand) {
        hurtAndBreak(amount, owner, hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);

    }

    /** This host declares every item common. */
    public Rarity getRarity() {
        return Rarity.COMMON;
    }

    public Holder<Item> typeHolder() {
        Item type = getItem();
        return () -> type;
    }

    // What the mod's EquipmentPolicyStackMixin adds to the game's stack, which the host does not
    // apply: a revision that rises on every count or component change (the per-tick reconcile
    // compares it); hand edits are not forwarded to a watcher.
    private long policyRevision;
    public long essenceAscendance$equipmentRevision() { return policyRevision; }
    public void essenceAscendance$watchHand(ServerPlayer watcher) {}

    /** Puts the enchantment on the stack at the level. */
    public void enchant(Holder<Enchantment> enchantment, int level) {
        ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(getEnchantments());
        // The level is set outright; Minecraft upgrades it, keeping the higher of the present and
        // new levels.
        enchantments.set(enchantment, level);
        set(DataComponents.ENCHANTMENTS, enchantments.toImmutable());
    }

    /**
     * Does nothing here; Minecraft applies the patch's changes to the stack's components.
     */
    public void applyComponents(DataComponentPatch patch) {
    }

    public void applyComponentsAndValidate(DataComponentPatch patch) {
    }

    /**
     * Ignores the map, which Minecraft would set onto the stack.
     */
    public void applyComponents(DataComponentMap map) {
    }

    /**
     * Always empty here; Minecraft gives the custom name or the item's name.
     */
    public Component getHoverName() {
        return Component.empty();
    }

    /**
     * Minecraft builds the name and each component's lines; this stub returns none.
     */
    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        return List.of();
    }
}
