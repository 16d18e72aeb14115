package com.telvibex.essence_ascendance.mapping;

import com.telvibex.essence_ascendance.essence.EssenceDefinition;
import com.telvibex.essence_ascendance.essence.EssenceTypes;

import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

/** Essence one item dissolves into, in micro-units (1,000,000 per whole essence), by item id. */
public final class ItemEssenceMappingRegistry {
    private static final Map<String, Map<EssenceDefinition, Long>> YIELDS = Map.of(
            "minecraft:iron_sword", Map.of(EssenceTypes.OFFENSE, 2_000_000L),
            "minecraft:book", Map.of(EssenceTypes.UTILITY, 1_000_000L),
            "minecraft:enchanted_book", Map.of(EssenceTypes.UTILITY, 1_000_000L));

    private ItemEssenceMappingRegistry() {}

    /** The yield of one item of the stack; empty when the item has no mapping. */
    public static Map<EssenceDefinition, Long> resolveDissolution(ItemStack stack) {
        return stack.isEmpty() ? Map.of() : YIELDS.getOrDefault(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString(), Map.of());
    }
}
