/*
 * Turns an enchantment at a given level into Facts: per-category route weights, one strength
 * number and evidence strings. analyze clamps the level and then fills a shared per-enchantment
 * cache one level at a time. It calls read for each missing level, so each level's strength can be
 * capped against the level below it. read prefers measured native effects, which
 * normalizedStrength scales per axis and category groups into routes; without measurements it
 * falls back to the item kinds the enchantment supports and its anvil cost. Curses and unreadable
 * or unsupported effects yield zero-strength facts with a single reason.
 */
package com.telvibex.essence_ascendance.balance.engine;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.Enchantment;

/** Reads only verifiable native enchantment effects; effort costs and unknown effects remain separate. */
public final class EnchantmentSemantics {
    /**
     * Maximum number of distinct enchantments kept; adding one more when full clears the whole
     * cache rather than evicting a single entry.
     */
    private static final int CACHE_DEFINITIONS = 4096;
    private EnchantmentSemantics() {}
    /**
     * Keyed by enchantment instance identity, then by level; analyze reads and writes it only
     * inside a block synchronized on this map.
     */
    private static final Map<Enchantment, Map<Integer, Facts>> CACHE = new IdentityHashMap<>();
    public record Facts(Map<String, Double> routes, double strength,
            List<String> evidence) {
        /**
         * Stores immutable copies, so later changes to the caller's map or list do not affect the
         * facts; Map.copyOf and List.copyOf also reject null entries.
         */
        public Facts { routes = Map.copyOf(routes); evidence = List.copyOf(evidence); }
        /**
         * No routes and zero strength mark facts with nothing measurable; the reason is the only
         * evidence.
         */
        public static Facts unknown(String reason) {
            return new Facts(Map.of(), 0.0, List.of(reason));
        }
    }
    public static Facts analyze(Holder<Enchantment> holder, int requestedLevel) {
        // Curses return before the cache is touched, so they are never stored.
        if (holder.is(EnchantmentTags.CURSE)) {
            return Facts.unknown("Curse: no positive effect value");
        }
        Enchantment enchantment = holder.value();
        // Levels outside 1..255 are clamped, e.g. 0 reads as 1 and 300 as 255.
        int level = Math.max(1, Math.min(255, requestedLevel));
        synchronized (CACHE) {
            if (!CACHE.containsKey(enchantment) && CACHE.size() >= CACHE_DEFINITIONS) {
                CACHE.clear();
            }
            Map<Integer, Facts> levels = CACHE.computeIfAbsent(enchantment, ignored -> new HashMap<>());
            Facts previous = null;
            // Every level from 1 up to the requested one is materialized, because each level's cap
            // depends on the stored value of the level below.
            for (int materialized = 1; materialized <= level; materialized++) {
                Facts current = levels.get(materialized);
                if (current == null) {
                    current = read(enchantment, materialized);
                    // Caps growth at double the previous level unless both level 1 and the
                    // previous level have zero strength. Example: level 1 reads 1.0 and level 2
                    // reads 3.0, so level 2 is stored as 2.0, and a level 3 reading of 5.0 is then
                    // capped at 4.0.
                    if (previous != null && (previous.strength() > 0.0 || levels.get(1).strength() > 0.0) && current.strength() > previous.strength() * 2.0) {
                        current = new Facts(current.routes(), previous.strength() * 2.0, current.evidence());
                    }
                    levels.put(materialized, current);
                }
                previous = current;
            }
            // Level is at least 1, so the loop runs at least once and previous holds the requested
            // level's facts.
            return previous;
        }
    }

    private static Facts read(Enchantment enchantment, int level) {
        try {
            CapabilitySink nativeActions = new CapabilitySink();
            List<CapabilityEvidence.Measurement> measured = NativeCapabilityReader.enchantmentMeasurements(
                    "stack", enchantment, level, true, nativeActions);
            Map<CapabilityAxis, Double> axes = new EnumMap<>(CapabilityAxis.class);
            List<String> evidence = new ArrayList<>();
            for (CapabilityEvidence.Measurement measurement : measured) {
                // Missing or non-positive magnitudes add no strength and leave no evidence.
                if (measurement.magnitude() == null || measurement.magnitude() <= 0.0) continue;
                double normalized = normalizedStrength(measurement);
                if (normalized <= 0.0 || !Double.isFinite(normalized)) continue;
                // Effects tagged as conditional count at half strength.
                if (measurement.applicability().contains("conditional=")) normalized *= 0.5;
                // Several measurements on one axis keep only the largest, so they do not stack.
                axes.merge(measurement.axis(), normalized, Math::max);
                evidence.add(measurement.axis() + "=" + measurement.magnitude() + " " + measurement.unit());
            }
            Map<String, Double> routes = new TreeMap<>();
            // Axes in the same category are summed into one route, e.g. MELEE_DAMAGE 2.0 and RANGE
            // 1.0 give offense 3.0.
            axes.forEach((axis, axisStrength) -> routes.merge(category(axis), axisStrength, Double::sum));
            if (!routes.isEmpty()) {
                // Small bonus for how far the minimum enchanting cost rises above level 1; at
                // level 1 it is zero.
                double effort = 0.1 * Math.log1p(Math.max(0, enchantment.getMinCost(level) - enchantment.getMinCost(1)));
                if (effort > 0.0) evidence.add("Secondary native level effort=" + effort + "; no proc-rate inference");
                return new Facts(routes, axes.values().stream().mapToDouble(Double::doubleValue).sum() + effort, evidence);
            }
            // Effects that exist but produced no usable measurement are reported as unknown,
            // unless they only suppress experience, in which case the code falls through to the
            // equipment check.
            if (!enchantment.effects().isEmpty()
                    && !NativeEnchantmentEffects.onlyExperienceSuppression(enchantment, level)) {
                return Facts.unknown("Unsupported effect definition; no magnitude inferred");
            }
            Set<String> supported = new TreeSet<>();
            for (Holder<Item> itemHolder : enchantment.getSupportedItems()) {
                Item item = itemHolder.value();
                ItemStack probe = new ItemStack(item);
                // Each supported item counts toward the first matching category in the order
                // gathering, defense, offense, mobility; any tool that is not a sword counts as
                // gathering even if it is also a weapon.
                if ((probe.has(DataComponents.TOOL) && !probe.is(ItemTags.SWORDS))
                        || item instanceof FishingRodItem || item instanceof ShearsItem) {
                    supported.add("gathering");
                } else if (probe.has(DataComponents.BLOCKS_ATTACKS)
                        || probe.is(ItemTags.HEAD_ARMOR)
                        || probe.is(ItemTags.CHEST_ARMOR)
                        || probe.is(ItemTags.LEG_ARMOR)
                        || probe.is(ItemTags.FOOT_ARMOR)
                        || probe.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS,
                                ItemAttributeModifiers.EMPTY).modifiers().stream().anyMatch(entry ->
                                entry.attribute().equals(Attributes.ARMOR)
                                        || entry.attribute().equals(Attributes.ARMOR_TOUGHNESS))) {
                    supported.add("defense");
                } else if (item instanceof ProjectileWeaponItem || probe.is(ItemTags.SWORDS)
                        || (probe.has(DataComponents.WEAPON) && !probe.has(DataComponents.TOOL)) || item instanceof TridentItem || item instanceof MaceItem) {
                    supported.add("offense");
                } else if (probe.has(DataComponents.GLIDER)) {
                    supported.add("mobility");
                }
            }
            if (supported.isEmpty()) {
                return Facts.unknown("No supported positive effect or equipment evidence");
            }
            // Categories share the weight equally, e.g. defense and offense get 0.5 each.
            supported.forEach(category -> routes.put(category, 1.0 / supported.size()));
            double effort = enchantment.getAnvilCost();
            // Strength grows linearly with level and logarithmically with anvil cost; level 2 with
            // anvil cost 0 gives 0.25 * 2 * 1 = 0.5.
            return new Facts(routes, 0.25 * level * (1.0 + Math.log1p(Math.max(0, effort)) / 2.0), List.of("Supported equipment and native anvil effort only; effect and throughput remain unknown"));
        } catch (RuntimeException | LinkageError exception) {
            return Facts.unknown("Effect reading failed: " + exception.getClass().getSimpleName());
        }
    }

    /** Converts a measured magnitude into a unit-neutral strength for its axis. */
    public static double normalizedStrength(CapabilityEvidence.Measurement measurement) {
        // The magnitude is unboxed here, so it must be non-null; read filters out null and
        // non-positive magnitudes before calling.
        double value = measurement.magnitude();
        String unit = measurement.unit();
        if (measurement.axis() == CapabilityAxis.DURABILITY_REDUCTION) {
            if (unit.contains("binomial_probability") || unit.contains("fraction_reduced")) {
                // A probability p becomes p / (1 - p), so 0.5 gives 1.0 and 0.75 gives 3.0; p of 1
                // or more gives the fixed ceiling 64.
                return value < 1.0 ? value / (1.0 - value) : 64.0;
            }
            // Any other durability unit contributes nothing.
            return unit.contains("wear_subtraction") ? value : 0.0;
        }
        if (unit.contains(":multiply") && measurement.axis() != CapabilityAxis.REPAIR) {
            // Multiplicative units store a factor, so only the excess over 1 counts, e.g. 1.3
            // becomes 0.3; REPAIR keeps its raw factor.
            value = Math.max(0.0, value - 1.0);
        }
        // Unit-specific divisors put values on a common scale, e.g. an attribute multiplier
        // addition of 0.2 gives 2.0.
        if (unit.equals("attribute_multiplier_addition")) return value / 0.10;
        if (unit.startsWith("equipment_drop_probability")) return value / 0.01;
        if (unit.startsWith("charge_seconds_reduced")) return value / 0.25;
        if (unit.equals("ignite_seconds")) return value / 4.0;
        return switch (measurement.axis()) {
            case MINING_SPEED -> value / 2.0;
            case GROUND_SPEED -> value / 0.10;
            // INDESTRUCTIBILITY ignores the magnitude and always counts as 8.
            case INDESTRUCTIBILITY -> 8.0;
            default -> value;
        };
    }

    /**
     * Axes not listed, including DURABILITY_REDUCTION and REPAIR, fall into utility.
     */
    public static String category(CapabilityAxis axis) {
        return switch (axis) {
            case MINING_SPEED, AREA_MINING, VEIN_MINING, HARVEST_LEVEL, CROP_YIELD,
                    DROP_YIELD, HARVEST_SPEED, FISHING_PRODUCTIVITY,
                    FISHING_TIME_REDUCTION -> "gathering";
            case GROUND_SPEED, JUMP, VERTICAL_MOVEMENT, FALL_CONTROL, GLIDING,
                    FLIGHT, ABILITIES_FLYING_SPEED, TELEPORTATION, STEP_HEIGHT -> "mobility";
            case SUSTAINED_DAMAGE, BURST_DAMAGE, AREA_DAMAGE, ATTACK_RATE, RANGE,
                    DELIVERY_RELIABILITY, ARMOR_PENETRATION, SHIELD_INTERACTION,
                    CROWD_CONTROL, DAMAGE_OVER_TIME, MELEE_DAMAGE,
                    RANGED_DAMAGE, MAGIC_DAMAGE, PROJECTILE_SPEED,
                    CRITICAL_DAMAGE -> "offense";
            case EFFECTIVE_HEALTH, ARMOR, TOUGHNESS, DAMAGE_REDUCTION, AVOIDANCE,
                    BLOCKING, REFLECTION, KNOCKBACK_RESISTANCE,
                    DAMAGE_IMMUNITY, SHIELD_CAPACITY -> "defense";
            case RECOVERY, HEALING, REGENERATION, STATUS_RESISTANCE, MAX_HEALTH -> "vitality";
            default -> "utility";
        };
    }
}
