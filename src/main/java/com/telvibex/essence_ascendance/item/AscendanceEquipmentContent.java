/*
 * Declares the ascendance equipment items on an Architectury DeferredRegister. Each item's
 * properties stack to 1 and start with custom data for the LATENT tier. register() first registers
 * the items, then gives CreativeVariantRegistry one stack per tier for the combat tab. Each item
 * is built lazily, inside its registration supplier.
 */
package com.telvibex.essence_ascendance.item;

import com.telvibex.essence_ascendance.equipment.EquipmentTier;
import com.telvibex.essence_ascendance.equipment.EquipmentTierData;
import com.telvibex.essence_ascendance.equipment.GlaiveTuning;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.equipment.Equippable;

/**
 * The ascendance equipment items. Each stack starts LATENT; the combat tab lists every item once
 * per tier.
 */
public final class AscendanceEquipmentContent {
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create("essence_ascendance", Registries.ITEM);
    /**
     * The vanilla combat tab, in the minecraft namespace.
     */
    private static final ResourceKey<CreativeModeTab> COMBAT =
            ResourceKey.create(Registries.CREATIVE_MODE_TAB, Identifier.withDefaultNamespace("combat"));

    /**
     * The item gets NETHERITE as its material, while its properties take sword stats from WOOD
     * with 3.0 damage and -2.4 speed.
     */
    public static final RegistrySupplier<Item> SWORD =
            item("ascendance_sword", properties -> new AscendanceSwordItem(ToolMaterial.NETHERITE,
                    properties.sword(ToolMaterial.WOOD, 3.0F, -2.4F)));
    /**
     * Each armor piece goes through armor(), which ties the item's slot to its Equippable
     * component.
     */
    public static final RegistrySupplier<Item> HELMET = armor("ascendance_helmet", EquipmentSlot.HEAD);
    public static final RegistrySupplier<Item> CHESTPLATE = armor("ascendance_chestplate", EquipmentSlot.CHEST);
    public static final RegistrySupplier<Item> LEGGINGS = armor("ascendance_leggings", EquipmentSlot.LEGS);
    public static final RegistrySupplier<Item> BOOTS = armor("ascendance_boots", EquipmentSlot.FEET);
    public static final RegistrySupplier<Item> RANGED_WEAPON =
            item("ascendance_ranged_weapon", AscendanceRangedWeaponItem::new);
    public static final RegistrySupplier<Item> MAGIC_CASTER = item("ascendance_magic_caster", AscendanceMagicCasterItem::new);
    public static final RegistrySupplier<Item> SHIELD = item("ascendance_shield", AscendanceShieldItem::new);
    public static final RegistrySupplier<Item> FISHING_ROD = item("ascendance_fishing_rod", AscendanceFishingRodItem::new);
    /**
     * The glaive wears with each stab or swipe that lands: it takes its profile's share
     * (GlaiveTuning.DURABILITY_MULTIPLIER) of the equipment durability, which with no baseline
     * authored is the balance's first-tier floor of 64 (as the rod generator maps it).
     */
    public static final RegistrySupplier<Item> GLAIVE = item("ascendance_glaive", properties -> new AscendanceGlaiveItem(
            properties.sword(ToolMaterial.WOOD, 3.0F, -2.4F).durability((int) Math.round(64 * GlaiveTuning.DURABILITY_MULTIPLIER))));

    private AscendanceEquipmentContent() {}

    /**
     * The factory receives these base properties and may add more; the suppliers run only when
     * ITEMS registers them.
     */
    private static RegistrySupplier<Item> item(String name, Function<Item.Properties, Item> factory) {
        return ITEMS.register(name, () -> factory.apply(new Item.Properties().stacksTo(1)
                .component(DataComponents.CUSTOM_DATA, EquipmentTierData.initial(EquipmentTier.LATENT))));
    }

    /**
     * The one slot argument feeds both the Equippable component and the item, so the two cannot
     * disagree.
     */
    private static RegistrySupplier<Item> armor(String name, EquipmentSlot slot) {
        return item(name, properties -> new AscendanceArmorItem(slot,
                properties.component(DataComponents.EQUIPPABLE, Equippable.builder(slot).build())));
    }

    public static void register() {
        // This must come before the loop, because the loop calls item.get().
        ITEMS.register();
        // Only the items listed here appear in the combat tab; a new item must be added here too.
        for (RegistrySupplier<Item> item : List.of(SWORD, HELMET, CHESTPLATE, LEGGINGS, BOOTS,
                RANGED_WEAPON, MAGIC_CASTER, SHIELD, FISHING_ROD, GLAIVE)) {
            // The stacks are built when the tab is built, one per EquipmentTier constant in
            // declaration order.
            CreativeVariantRegistry.register(COMBAT, item.get(), () -> Arrays.stream(EquipmentTier.values()).map(tier -> {
                ItemStack stack = new ItemStack(item.get());
                // Overwrites the LATENT tier that every stack starts with.
                EquipmentTierData.setTier(stack, tier);
                return stack;
            }).toList());
        }
    }
}
