/*
 * Both lookups stream AscendanceTiers.ORDERED, so their results keep rank order and any tier added
 * to that list is found here too.
 */
package com.telvibex.essence_ascendance.tier;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.Identifier;

public final class AscendanceTierRegistry {
    private AscendanceTierRegistry() {
    }

    /**
     * A linear scan by id; an id outside the list gives an empty Optional.
     */
    public static Optional<AscendanceTierDefinition> get(Identifier id) {
        return AscendanceTiers.ORDERED.stream().filter(tier -> tier.id().equals(id)).findFirst();
    }

    /** The tiers that confer power, in rank order. */
    public static List<AscendanceTierDefinition> powerTiers() {
        return AscendanceTiers.ORDERED.stream().filter(AscendanceTierDefinition::grantsPower).toList();
    }
}
