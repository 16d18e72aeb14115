/*
 * Assigns each equipment row a progression stage from 0 to 4 by ranking its strength against other
 * rows. primary ranks rows within each slot, while mining ranks only rows that have a mining
 * speed, all in one shared group. Both check values against per-slot ceilings from RobustFrontiers
 * under the given policy. rank turns each group's distinct positive strengths into evenly spaced
 * stages. Rows tagged EXPLICIT_STAGE keep their stored stage, and mining also keeps it for rows
 * not tagged as estimated.
 */
package com.telvibex.essence_ascendance.balance.engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.ToDoubleFunction;

public final class EquipmentStrengthBands {
    /**
     * Capability tag that makes a row keep its stored stage instead of the computed one.
     */
    public static final String EXPLICIT_STAGE = "explicit_catalog_stage";
    private EquipmentStrengthBands() {}
    static List<EquipmentReference> primary(List<EquipmentReference> rows,
            String policy) {
        Map<String, Map<CapabilityAxis, Double>> ceilings =
                RobustFrontiers.equipmentCeilings(rows, policy);
        Map<String, ProgressionBand> computed = rank(
                rows, EquipmentReference::slot,
                row -> strength(row, ceilings, policy));
        // Rebuilds each row unchanged except for its stage, keeping input order.
        return rows.stream().map(row -> new EquipmentReference(
                row.itemId(), row.slot(),
                row.capabilities().contains(EXPLICIT_STAGE) ? row.stage()
                        : computed.get(row.itemId()), row.axes(),
                row.capabilities(), row.reachable(), row.included(),
                row.confidence(), row.reason(), row.attributeModifiers())).toList();
    }

    public static Map<String, ProgressionBand> mining(
            List<EquipmentReference> rows, String policy) {
        List<EquipmentReference> miners = rows.stream()
                .filter(row -> row.axes().containsKey(CapabilityAxis.MINING_SPEED))
                .toList();
        // Ceilings come from all rows, not just the miners, so they match those used by primary.
        Map<String, Map<CapabilityAxis, Double>> ceilings =
                RobustFrontiers.equipmentCeilings(rows, policy);
        Map<String, ProgressionBand> result = rank(
                miners, row -> "mining",
                row -> adjusted(row, CapabilityAxis.MINING_SPEED, ceilings, policy));
        for (EquipmentReference row : miners) {
            // Only estimated rows without an explicit stage keep the computed band; every other
            // miner keeps its stored stage.
            if (!row.capabilities().contains("estimated_catalog_reference")
                    || row.capabilities().contains(EXPLICIT_STAGE)) {
                result.put(row.itemId(), row.stage());
            }
        }
        return result;
    }

    private static Map<String, ProgressionBand> rank(
            List<EquipmentReference> rows,
            Function<EquipmentReference, String> group,
            ToDoubleFunction<EquipmentReference> strength) {
        Map<String, List<Double>> populations = new TreeMap<>();
        for (EquipmentReference row : rows) {
            double value = strength.applyAsDouble(row);
            // Unusable rows and non-finite or non-positive strengths stay out of the population,
            // so they cannot shift the ranks of other rows.
            if (!row.usableReference() || !Double.isFinite(value) || value <= 0.0) {
                continue;
            }
            populations.computeIfAbsent(group.apply(row), ignored -> new ArrayList<>()).add(value);
        }
        // Duplicates are collapsed so equal strengths share one rank.
        populations.replaceAll((key, list) -> list.stream().distinct().sorted().toList());
        Map<String, ProgressionBand> result = new HashMap<>();
        for (EquipmentReference row : rows) {
            List<Double> population = populations.getOrDefault(group.apply(row), List.of());
            double value = strength.applyAsDouble(row);
            int index = Collections.binarySearch(population, value);
            // Spreads ranks evenly over 0..4: with five distinct values, ranks 0..4 map directly,
            // and with three, rank 1 gives round(2.0) = 2. NaN from adjusted maps to 4, while
            // values absent from the population and groups with only one value map to 0.
            int stage = !Double.isFinite(value) ? 4
                    : population.size() <= 1 || index < 0 ? 0
                    : (int) Math.round(index * 4.0 / (population.size() - 1));
            result.put(row.itemId(), ProgressionBand.at(stage));
        }
        return result;
    }

    private static double strength(
            EquipmentReference row,
            Map<String, Map<CapabilityAxis, Double>> ceilings,
            String policy) {
        Map<CapabilityAxis, Double> axes = row.axes();
        // Armor rows score armor plus toughness; a NaN in either makes the sum NaN.
        if (axes.containsKey(CapabilityAxis.ARMOR)) {
            return adjusted(row, CapabilityAxis.ARMOR, ceilings, policy)
                    + adjusted(row, CapabilityAxis.TOUGHNESS, ceilings, policy);
        }
        if (row.slot().equals("mainhand_tool") && axes.containsKey(CapabilityAxis.MINING_SPEED)) {
            return adjusted(row, CapabilityAxis.MINING_SPEED, ceilings, policy);
        }
        // Other rows use sustained damage, then mining speed, then durability, whichever is
        // present first.
        CapabilityAxis axis = axes.containsKey(CapabilityAxis.SUSTAINED_DAMAGE)
                ? CapabilityAxis.SUSTAINED_DAMAGE
                : axes.containsKey(CapabilityAxis.MINING_SPEED)
                        ? CapabilityAxis.MINING_SPEED : CapabilityAxis.DURABILITY;
        return adjusted(row, axis, ceilings, policy);
    }

    private static double adjusted(EquipmentReference row, CapabilityAxis axis,
            Map<String, Map<CapabilityAxis, Double>> ceilings, String policy) {
        // A missing axis reads as 0, which rank then leaves out of the population.
        double value = row.axes().getOrDefault(axis, 0.0);
        // A slot or axis without a ceiling gets 0, so under EXCLUDE_UNSUPPORTED any positive value
        // becomes NaN, and under WINSORIZE it is clamped to 0.
        double ceiling = ceilings.getOrDefault(row.slot(), Map.of()).getOrDefault(axis, 0.0);
        if (!Double.isFinite(value) || value < 0.0
                || (policy.equals("EXCLUDE_UNSUPPORTED") && value > ceiling)) {
            return Double.NaN;
        }
        // Any other policy uses the raw value.
        return policy.equals("WINSORIZE") ? Math.min(value, ceiling) : value;
    }
}
