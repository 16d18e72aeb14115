/*
 * Estimates a value for each item id from ore blocks' harvest tier and destroy time plus common
 * item tags. collect gathers each ore block item's properties, and fromProperties scores them with
 * factor and a yield band from the ore-rate tags. It then gives each ore family and its related
 * item forms the family's lowest score, and only supplied items are kept.
 */
package com.telvibex.essence_ascendance.valuation;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.level.block.state.BlockState;

final class MaterialPropertyEstimates {
    /**
     * Tier is the nativeTier result, -1 to 3; hardness is the block's default destroy time.
     */
    record OreProperties(int tier, double hardness) {
    }

    private static final String ORES = "c:ores";
    /**
     * Prefix of per-family ore tags; the text after it names the family for the FORMS tags.
     */
    private static final String FAMILY = "c:ores/";
    private static final List<String> FORMS = List.of(
        "raw_materials", "ingots", "gems", "dusts", "nuggets"
    );

    private MaterialPropertyEstimates() {
    }

    /**
     * Ore items that are not block items get no properties and so no value; form tags naming items
     * outside the list add nothing.
     */
    static Map<String, Double> collect(List<Item> items, Map<String, List<String>> commonItemTags) {
        Set<String> ores = oreIds(commonItemTags);
        Set<String> present = new HashSet<>();
        Map<String, OreProperties> properties = new TreeMap<>();
        for (Item item : items) {
            String id = BuiltInRegistries.ITEM.getKey(item).toString();
            present.add(id);
            if (ores.contains(id) && item instanceof BlockItem block) {
                properties.put(id, new OreProperties(
                    nativeTier(block.getBlock().defaultBlockState()),
                    block.getBlock().defaultDestroyTime()
                ));
            }
        }
        var result = new TreeMap<>(fromProperties(properties, commonItemTags));
        result.keySet().retainAll(present);
        return Collections.unmodifiableMap(result);
    }

    /**
     * Checks run from the strictest tag down, so a block in several tags takes the highest tier;
     * -1 marks blocks netherite cannot harvest, or blocks needing more than wood that match none
     * of the three tags.
     */
    private static int nativeTier(BlockState state) {
        if (state.is(ToolMaterial.NETHERITE.incorrectBlocksForDrops())) {
            return -1;
        }
        if (state.is(ProceduralValuationTags.NEEDS_DIAMOND_TOOL)) {
            return 3;
        }
        if (state.is(ProceduralValuationTags.NEEDS_IRON_TOOL)) {
            return 2;
        }
        if (state.is(ProceduralValuationTags.NEEDS_STONE_TOOL)) {
            return 1;
        }
        return state.is(ToolMaterial.WOOD.incorrectBlocksForDrops()) ? -1 : 0;
    }

    /**
     * NaN, which fromProperties drops, covers tiers outside 0 to 3 (including -1) and negative or
     * non-finite hardness. Example: tier 2, hardness 12 and SPARSE give 4 * sqrt(4) * 4 = 32; the
     * hardness cap of 4 is reached at 48.
     */
    static double factor(int tier, double hardness, YieldBand yield) {
        if (tier < 0 || tier > 3 || !Double.isFinite(hardness) || hardness < 0d) {
            return Double.NaN;
        }
        // Hardness below 3 counts as 3; the square root, capped at 4, dampens very hard blocks.
        double hardnessFactor = Math.min(4d, Math.sqrt(Math.max(3d, hardness) / 3d));
        double yieldFactor = switch (yield) {
            case DENSE -> 0.25d;
            case SINGULAR -> 1d;
            case SPARSE -> 4d;
        };
        return (1 << tier) * hardnessFactor * yieldFactor;
    }

    static Map<String, Double> fromProperties(
        Map<String, OreProperties> properties,
        Map<String, List<String>> tags
    ) {
        // An ore listed as dense stays dense even if it is also tagged singular or sparse.
        Set<String> dense = new HashSet<>(tags.getOrDefault("c:ore_rates/dense", List.of()));
        Set<String> singular = new HashSet<>(tags.getOrDefault("c:ore_rates/singular", List.of()));
        Set<String> sparse = new HashSet<>(tags.getOrDefault("c:ore_rates/sparse", List.of()));
        Map<String, Double> physical = new TreeMap<>();
        for (String id : oreIds(tags)) {
            OreProperties ore = properties.get(id);
            if (ore == null) {
                continue;
            }
            // Unclassified ores count as singular.
            YieldBand band = dense.contains(id)
                ? YieldBand.DENSE
                : singular.contains(id) || !sparse.contains(id)
                ? YieldBand.SINGULAR
                : YieldBand.SPARSE;
            double value = factor(ore.tier(), ore.hardness(), band);
            if (Double.isFinite(value) && value > 0d) {
                physical.put(id, value);
            }
        }
        // Every ore family, with its related forms, shares the family's lowest value.
        Map<String, Double> result = new TreeMap<>(physical);
        tags.forEach((tag, members) -> {
            if (!family(tag)) {
                return;
            }
            double lowest = members.stream()
                .filter(physical::containsKey)
                .mapToDouble(physical::get)
                .min()
                .orElse(Double.NaN);
            if (!Double.isFinite(lowest)) {
                return;
            }
            for (String id : members) {
                if (physical.containsKey(id)) {
                    result.merge(id, lowest, Math::min);
                }
            }
            String suffix = tag.substring(FAMILY.length());
            for (String form : FORMS) {
                // Form ids need no score of their own; they take the family minimum directly.
                for (String id : tags.getOrDefault("c:" + form + "/" + suffix, List.of())) {
                    result.merge(id, lowest, Math::min);
                }
            }
        });
        return Collections.unmodifiableMap(result);
    }

    /**
     * Yield buckets from the c:ore_rates tags; denser ores get a smaller multiplier (0.25, 1, 4).
     */
    enum YieldBand {
        DENSE,
        SINGULAR,
        SPARSE
    }

    private static Set<String> oreIds(Map<String, List<String>> tags) {
        // A TreeSet gives sorted, duplicate-free ids, so fromProperties visits ores in a fixed
        // order.
        Set<String> result = new TreeSet<>(tags.getOrDefault(ORES, List.of()));
        tags.forEach((tag, members) -> {
            if (family(tag)) {
                result.addAll(members);
            }
        });
        return result;
    }

    private static boolean family(String tag) {
        // The length check rejects the bare prefix, which would leave an empty family suffix.
        return tag.startsWith(FAMILY) && tag.length() > FAMILY.length();
    }
}
