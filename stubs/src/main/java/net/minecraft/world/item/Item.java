// Stand-in for Minecraft's net.minecraft.world.item.Item: an item kind with its default data components.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import java.util.List;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Weapon;
import net.minecraft.world.item.equipment.Equippable;

public class Item {
    final Map<DataComponentType<?>, Object> components;
    private final int maxStackSize;

    public Item(Properties properties) {
        this.components = Map.copyOf(properties.components);
        this.maxStackSize = properties.maxStackSize;
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    /** Right-click with the item in hand: an equippable item is put on in its slot (what was worn there comes to the hand). */
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        Equippable equippable = held.get(DataComponents.EQUIPPABLE);
        if (equippable == null) return InteractionResult.PASS;
        player.setItemInHand(hand, player.getItemBySlot(equippable.slot()));
        player.setItemSlot(equippable.slot(), held);
        return InteractionResult.SUCCESS;
    }

    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.NONE;
    }

    /** Ticks the item can be used for when held down; 0 for items that are not used over time. */
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 0;
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    public static class Properties {
        private final Map<DataComponentType<?>, Object> components = new HashMap<>();
        private int maxStackSize = 64;

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }

        public Properties stacksTo(int size) {
            maxStackSize = size;
            return this;
        }

        public Properties durability(int maxDamage) {
            maxStackSize = 1;
            return component(DataComponents.MAX_DAMAGE, maxDamage).component(DataComponents.DAMAGE, 0);
        }

        /**
         * The game's sword: the attack damage and speed it adds in the main hand, and a weapon. This host's
         * tool materials add no damage or durability of their own.
         */
        public Properties sword(ToolMaterial material, float attackDamage, float attackSpeed) {
            return component(DataComponents.ATTRIBUTE_MODIFIERS, new ItemAttributeModifiers(List.of(
                    new ItemAttributeModifiers.Entry(Attributes.ATTACK_DAMAGE, new AttributeModifier(
                            Identifier.withDefaultNamespace("base_attack_damage"), attackDamage, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND),
                    new ItemAttributeModifiers.Entry(Attributes.ATTACK_SPEED, new AttributeModifier(
                            Identifier.withDefaultNamespace("base_attack_speed"), attackSpeed, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND))))
                    .component(DataComponents.WEAPON, new Weapon());
        }

        /** The model the item is drawn with; null for the item's own. */
        public Identifier effectiveModel() {
            return null;
        }

        /** The item's registry key; this host takes ids from the registry instead. */
        public Properties setId(ResourceKey<Item> id) {
            return this;
        }

        /** Names the item after its block; this host keeps no description ids. */
        public Properties useBlockDescriptionPrefix() {
            return this;
        }
    }

    /** Extra melee damage the item adds against the target; none for plain items. */
    public float getAttackDamageBonus(Entity target, float damage, DamageSource source) { return 0.0F; }
    /** Called when the player lets go of a held use; true when that finished the use. */
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int remainingUseDuration) { return false; }
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, EquipmentSlot slot) {}
    /** What stays in the grid after crafting with this item; this host's items leave nothing. */
    public ItemStackTemplate getCraftingRemainder() {
        return null;
    }

    /** What a tooltip is built against (registries, map data); the host passes none. */
    public interface TooltipContext {
    }
}
