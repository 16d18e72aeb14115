/*
 * Holds one committed dissolution as an immutable value, and every constructor rejects anything
 * but a positive, well-formed transaction. The seven-argument form sets machine identity to null,
 * the input set to empty, and the mask and day time to zero, then runs the same checks.
 */
package com.telvibex.essence_ascendance.gameplay;

import java.math.BigInteger;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.Identifier;

/** Dissolution fact for a committed transaction with a positive credit. */
public record DissolutionOutcome(
        String actionId,
        UUID operator,
        Identifier dimension,
        long machinePosition,
        int consumedItems,
        BigInteger creditedUnits,
        long committedTick,
        UUID machineIdentity,
        Set<String> consumedInputItems,
        int positiveCategoryMask,
        long overworldDayTime) {

    public DissolutionOutcome(String actionId, UUID operator, Identifier dimension, long machinePosition,
                              int consumedItems, BigInteger creditedUnits, long committedTick) {
        this(actionId, operator, dimension, machinePosition, consumedItems, creditedUnits, committedTick,
                null, Set.of(), 0, 0L);
    }

    public DissolutionOutcome {
        Objects.requireNonNull(actionId);
        Objects.requireNonNull(operator);
        Objects.requireNonNull(dimension);
        Objects.requireNonNull(creditedUnits);
        // The set is copied into an unmodifiable one before the checks below run; a null set or a
        // null element throws NullPointerException here.
        consumedInputItems = Set.copyOf(consumedInputItems);
        // Every failed rule throws the same exception. The mask may use only the low six bits, so
        // 64 or any negative value fails, and the set may hold at most nine parsable ids.
        if (actionId.isBlank() || actionId.length() > 256 || consumedItems <= 0
                || creditedUnits.signum() <= 0 || committedTick < 0L
                || consumedInputItems.size() > 9 || (positiveCategoryMask & ~0b111111) != 0
                || consumedInputItems.stream().anyMatch(id -> id.length() > 256
                || Identifier.tryParse(id) == null)) {
            throw new IllegalArgumentException("A dissolution outcome requires a positive committed transaction");
        }
    }
}
