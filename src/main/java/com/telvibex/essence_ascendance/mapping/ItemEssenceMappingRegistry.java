package com.telvibex.essence_ascendance.mapping;

import com.telvibex.essence_ascendance.essence.EssenceDefinition;
import com.telvibex.essence_ascendance.essence.EssenceTypes;
import com.telvibex.essence_ascendance.valuation.ProceduralValuationResult;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * Essence one item dissolves into, in micro-units (1,000,000 per whole essence), by item id: the
 * installed valuation's routed amounts. Items valued at 0 have no mapping.
 */
public final class ItemEssenceMappingRegistry {
    private static volatile Map<String, Map<EssenceDefinition, Long>> yields = Map.of();
    private static volatile long generation;
    private static volatile Reload lastReload = new Reload(false);

    /** Whether the last change installed a validated mapping (a failed or dropped valuation clears it). */
    public record Reload(boolean successful) {
    }

    private ItemEssenceMappingRegistry() {}

    public static void install(List<ProceduralValuationResult> results) {
        Map<String, Map<EssenceDefinition, Long>> installed = new HashMap<>();
        for (ProceduralValuationResult result : results) {
            if (result.amount() <= 0L || result.routed().isEmpty()) continue;
            Map<EssenceDefinition, Long> micros = new LinkedHashMap<>();
            result.routed().forEach((essence, units) -> micros.put(essence, Math.multiplyExact(units.longValue(), 1_000_000L)));
            installed.put(result.itemId().toString(), java.util.Collections.unmodifiableMap(micros));
        }
        yields = Map.copyOf(installed);
        lastReload = new Reload(true);
        generation++;
    }

    /** Every installed mapping, by item id. */
    public static Map<String, Map<EssenceDefinition, Long>> mappings() {
        return yields;
    }

    public static void clear() {
        yields = Map.of();
        lastReload = new Reload(false);
        generation++;
    }

    /** Counts the changes of the installed mappings. */
    public static long generation() {
        return generation;
    }

    public static Reload lastReload() {
        return lastReload;
    }

    /**
     * The yield of one item of the stack; empty when the item has no mapping. Enchanted items and
     * books yield by their enchantments within the item's mapped yield.
     */
    public static Map<EssenceDefinition, Long> resolveDissolution(ItemStack stack) {
        Map<EssenceDefinition, Long> base = resolveBaseDissolution(stack);
        if (!EnchantedStackYields.hasDynamicYield(stack)) return base;
        Map<EssenceDefinition, Long> result = new LinkedHashMap<>();
        Map<Identifier, Long> resolved = EnchantedStackYields.resolve(stack, byId(base), byId(yields.getOrDefault(EnchantedStackYields.BOOK, Map.of())));
        for (EssenceDefinition essence : EssenceTypes.ORDERED) {
            Long micros = resolved.get(essence.id());
            if (micros != null) result.put(essence, micros);
        }
        return java.util.Collections.unmodifiableMap(result);
    }

    /** The mapped yield of one item of the stack's type, whatever the stack carries. */
    public static Map<EssenceDefinition, Long> resolveBaseDissolution(ItemStack stack) {
        return stack.isEmpty() ? Map.of() : yields.getOrDefault(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString(), Map.of());
    }

    private static Map<Identifier, Long> byId(Map<EssenceDefinition, Long> values) {
        Map<Identifier, Long> result = new HashMap<>();
        values.forEach((essence, micros) -> result.put(essence.id(), micros));
        return result;
    }
}
