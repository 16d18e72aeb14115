/*
 * Holds named native attribute modifiers sorted by key and evaluates them against a base value.
 * The constructor copies the map into a read-only TreeMap. combine merges two sets, with the other
 * set winning on duplicate keys, and apply folds every modifier into one number.
 */
package com.telvibex.essence_ascendance.balance.engine;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/** Native attribute modifier arithmetic. */
public record NativeAttributeContribution(Map<String, Modifier> modifiers) {
    public static final NativeAttributeContribution EMPTY =
            new NativeAttributeContribution(Map.of());

    public record Modifier(double amount, AttributeModifier.Operation operation) {
        /**
         * Rejects NaN or infinite amounts and a missing operation, so apply only sees finite
         * inputs.
         */
        public Modifier {
            if (!Double.isFinite(amount) || operation == null) throw new IllegalArgumentException("Invalid native attribute modifier");
        }
    }

    public NativeAttributeContribution {
        modifiers = Collections.unmodifiableMap(new TreeMap<>(Objects.requireNonNull(modifiers)));
    }

    public NativeAttributeContribution combine(NativeAttributeContribution other) {
        // An empty side returns the other operand unchanged, skipping the copy.
        if (other.modifiers.isEmpty()) return this;
        if (modifiers.isEmpty()) return other;
        TreeMap<String, Modifier> result = new TreeMap<>(modifiers);
        result.putAll(other.modifiers);
        return new NativeAttributeContribution(result);
    }

    /** Applies the modifiers in Minecraft's AttributeInstance order: ADD_VALUE,
     * ADD_MULTIPLIED_BASE, then ADD_MULTIPLIED_TOTAL. */
    public double apply(double base) {
        double addition = 0.0;
        double baseMultiplier = 0.0;
        double totalMultiplier = 1.0;
        for (Modifier modifier : modifiers.values()) {
            switch (modifier.operation()) {
                case ADD_VALUE -> addition += modifier.amount();
                case ADD_MULTIPLIED_BASE -> baseMultiplier += modifier.amount();
                // Total multipliers compound, so two modifiers of 0.1 give 1.21, not 1.2.
                case ADD_MULTIPLIED_TOTAL -> totalMultiplier *= 1.0 + modifier.amount();
            }
        }
        // Example: base 10, ADD_VALUE 2, base multiplier 0.5 and total multiplier 0.1 give 12 *
        // 1.5 * 1.1 = 19.8.
        double value = (base + addition) * (1.0 + baseMultiplier) * totalMultiplier;
        if (!Double.isFinite(value)) throw new IllegalArgumentException("Native attribute arithmetic overflow");
        return value;
    }
}
