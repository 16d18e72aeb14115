/*
 * Computes dissolution yields for enchanted items and enchanted books, in micro-units where
 * 1_000_000 is one whole unit. resolve works in whole units: it takes the base yield's total as a
 * ceiling, then splits it between the item's own materials and essences chosen by the
 * enchantments' effect routes. For books, part of the ceiling is a plain-book carrier and the rest
 * is a premium that grows with enchantment strength. allocate distributes whole units by weight
 * with exact largest-remainder rounding, and add and total merge and sum maps with overflow
 * checks.
 */
package com.telvibex.essence_ascendance.mapping;

import com.telvibex.essence_ascendance.balance.engine.EnchantmentSemantics;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/** Enchantment-aware dissolution yields for enchanted items and books. */
public final class EnchantedStackYields {
    /**
     * Policy name recorded in the diagnostics report next to the yields it produced.
     */
    public static final String POLICY = "effect_scored_conserved_books_v1";
    /**
     * Strength at which the saturating curve s / (HALF_SATURATION + s) reaches one half, e.g.
     * strength 5 gives 5 / 10.
     */
    public static final double HALF_SATURATION = 5.0;
    public static final String BOOK = "minecraft:book";
    public static final String ENCHANTED_BOOK = "minecraft:enchanted_book";

    private EnchantedStackYields() {
    }

    /**
     * An enchanted book counts as dynamic even with no stored enchantments; any other item only
     * when its applied enchantments are non-empty.
     */
    public static boolean hasDynamicYield(ItemStack stack) {
        return stack != null && !stack.isEmpty()
                && (stack.is(Items.ENCHANTED_BOOK) || !stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).isEmpty());
    }

    /**
     * Missing items count as 0, so an enchanted book is never worth more than a plain book as
     * input; e.g. values 8 and 3 give 3.
     */
    public static long minimumInput(String item, Map<String, Long> values) {
        long budget = values.getOrDefault(item, 0L);
        return item.equals(ENCHANTED_BOOK) ? Math.min(budget, values.getOrDefault(BOOK, 0L)) : budget;
    }

    public static Map<Identifier, Long> resolve(ItemStack stack, Map<Identifier, Long> base, Map<Identifier, Long> plainBook) {
        if (stack == null || stack.isEmpty() || base.isEmpty()) {
            return Map.of();
        }
        boolean book = stack.is(Items.ENCHANTED_BOOK);
        DataComponentType<ItemEnchantments> component =
                book ? DataComponents.STORED_ENCHANTMENTS : DataComponents.ENCHANTMENTS;
        ItemEnchantments enchantments = stack.getOrDefault(component, ItemEnchantments.EMPTY);
        if (!book && enchantments.isEmpty()) {
            return base;
        }
        // Integer division drops any sub-unit remainder, so the result's total is a whole number
        // of units no greater than the base.
        long ceiling = total(base) / 1_000_000L;
        // The carrier can never exceed the ceiling; with base 10 units and a plain book of 3 units
        // the carrier is 3.
        long carrier = book ? Math.min(ceiling, total(plainBook) / 1_000_000L) : ceiling;
        List<EnchantmentSemantics.Facts> facts = new ArrayList<>();
        List<EnchantmentSemantics.Facts> positiveStartFacts = new ArrayList<>();
        // Sorting by registered id fixes the order of the floating-point strength sums, so equal
        // stacks give equal results; unregistered entries sort under a key starting with '~',
        // after lowercase ids.
        enchantments.entrySet().stream()
                .sorted(Comparator.comparing(entry -> entry.getKey().unwrapKey()
                        .map(key -> key.identifier().toString()).orElse("~unregistered")))
                .forEach(entry -> {
                    // Non-positive levels are ignored, and on non-book items so are enchantments
                    // the item does not support.
                    if (entry.getIntValue() <= 0 || (!book && !entry.getKey().value().getSupportedItems()
                            .contains(stack.typeHolder()))) {
                        return;
                    }
                    EnchantmentSemantics.Facts fact = EnchantmentSemantics.analyze(entry.getKey(), entry.getIntValue());
                    if (fact.strength() > 0.0) {
                        facts.add(fact);
                        // Facts whose level-1 analysis is already positive also feed the
                        // positive-start strength used to cap the premium.
                        if (book && EnchantmentSemantics.analyze(entry.getKey(), 1).strength() > 0.0) {
                            positiveStartFacts.add(fact);
                        }
                    }
                });
        Map<Identifier, Long> result = new TreeMap<>();
        if (book) {
            add(result, allocate(plainBook, carrier));
            double strength = facts.stream().mapToDouble(EnchantmentSemantics.Facts::strength).sum();
            // Example: carrier 3 of ceiling 10 leaves 7; strength 5 gives ceil(7 * 5 / 10) = 4
            // premium units.
            long premium = premium(ceiling - carrier, strength);
            double positiveStartStrength = positiveStartFacts.stream()
                    .mapToDouble(EnchantmentSemantics.Facts::strength).sum();
            // With positive-start strength 0 the cap is just the carrier, so the example's premium
            // of 4 drops to 3.
            premium = Math.min(premium, carrier + premium(ceiling - carrier, positiveStartStrength));
            Map<Identifier, Long> effectWeights = new TreeMap<>();
            for (EnchantmentSemantics.Facts fact : facts) {
                add(effectWeights, weights(normalizedRoutes(fact)));
            }
            add(result, allocate(effectWeights, premium));
        } else {
            Map<Identifier, Long> effectWeights = new TreeMap<>();
            for (EnchantmentSemantics.Facts fact : facts) {
                add(effectWeights, weights(normalizedRoutes(fact)));
            }
            if (effectWeights.isEmpty()) {
                // Enchantments with no positive effect routes leave the base yield unchanged.
                return base;
            }
            double strength = facts.stream().mapToDouble(EnchantmentSemantics.Facts::strength).sum();
            // Unlike the book premium this rounds down, and the base keeps the rest, so the total
            // stays exactly the ceiling; ceiling 10 and strength 5 redirect 5 units.
            long redirected = (long) Math.floor(ceiling * strength / (HALF_SATURATION + strength));
            add(result, allocate(base, ceiling - redirected));
            add(result, allocate(effectWeights, redirected));
        }
        // Converts whole units back to micro-units, throwing ArithmeticException on overflow.
        result.replaceAll((id, units) -> Math.multiplyExact(units.longValue(), 1_000_000L));
        return Map.copyOf(result);
    }

    private static long premium(long budget, double strength) {
        // Never more than the budget; a zero budget or zero strength gives 0.
        return Math.min(budget, (long) Math.ceil(budget * strength / (HALF_SATURATION + strength)));
    }

    /**
     * Rescales each route to its share of the total so the routes of one fact sum to its strength;
     * e.g. routes 1 and 3 with strength 2 become 0.5 and 1.5.
     */
    private static Map<String, Double> normalizedRoutes(EnchantmentSemantics.Facts fact) {
        double total = fact.routes().values().stream().mapToDouble(Double::doubleValue).sum();
        Map<String, Double> result = new TreeMap<>();
        fact.routes().forEach((category, value) -> result.put(category, value / total * fact.strength()));
        return result;
    }

    /**
     * Route strengths are capped at 1_000_000 and scaled by 1_000_000 into integer weights, with
     * at least 1 for any positive route; 0.25 becomes 250000.
     */
    private static Map<Identifier, Long> weights(Map<String, Double> routes) {
        Map<Identifier, Long> result = new TreeMap<>();
        routes.forEach((category, strength) -> {
            if (strength > 0.0) {
                result.put(Identifier.fromNamespaceAndPath("essence_ascendance", category),
                        Math.max(1L, Math.round(Math.min(1_000_000.0, strength) * 1_000_000.0)));
            }
        });
        return result;
    }

    /**
     * Only positive values are merged; sums that overflow throw ArithmeticException.
     */
    private static void add(Map<Identifier, Long> target, Map<Identifier, Long> values) {
        values.forEach((id, value) -> {
            if (value > 0L) {
                target.merge(id, value, Math::addExact);
            }
        });
    }

    public static long total(Map<Identifier, Long> values) {
        long total = 0L;
        for (long value : values.values()) {
            total = Math.addExact(total, value);
        }
        return total;
    }

    /**
     * Returns exactly `units` spread across the positive weights, or an empty map when either the
     * weights' total or `units` is not positive.
     */
    public static Map<Identifier, Long> allocate(Map<Identifier, Long> weights, long units) {
        long total = total(weights);
        if (total <= 0L || units <= 0L) {
            return Map.of();
        }
        BigInteger denominator = BigInteger.valueOf(total);
        Map<Identifier, Long> result = new TreeMap<>();
        Map<Identifier, BigInteger> fractions = new TreeMap<>();
        long assigned = 0L;
        for (Map.Entry<Identifier, Long> entry : weights.entrySet()) {
            if (entry.getValue() <= 0L) {
                continue;
            }
            // BigInteger keeps units * weight from overflowing before the division; e.g. weights
            // 1, 1, 1 with 10 units give 3 each, remainder 1 each.
            BigInteger[] divided = BigInteger.valueOf(units).multiply(BigInteger.valueOf(entry.getValue()))
                    .divideAndRemainder(denominator);
            result.put(entry.getKey(), divided[0].longValueExact());
            fractions.put(entry.getKey(), divided[1]);
            assigned += divided[0].longValueExact();
        }
        // Hand out the rounding remainder to the largest fractional parts first.
        List<Map.Entry<Identifier, BigInteger>> ordered = fractions.entrySet().stream()
                .sorted(Map.Entry.<Identifier, BigInteger>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()))
                .toList();
        // Each positive weight leaves a remainder below one unit, so fewer leftovers remain than
        // entries and the index stays in range; in the example the single leftover goes to the
        // first key on the tie.
        for (long extra = 0; extra < units - assigned; extra++) {
            result.merge(ordered.get((int) extra).getKey(), 1L, Long::sum);
        }
        // Entries that received nothing are dropped, so callers see only essences actually
        // produced.
        result.values().removeIf(value -> value == 0L);
        return Map.copyOf(result);
    }
}
