/*
 * Builds the six tier constants in the mod's namespace, each with an order number equal to its
 * index in ORDERED, the list that other code streams for lookups.
 */
package com.telvibex.essence_ascendance.tier;

import com.telvibex.essence_ascendance.EssenceAscendance;

import java.util.List;

import net.minecraft.resources.Identifier;

/**
 * The six ascendance tiers in rank order; every tier above latent grants power.
 */
public final class AscendanceTiers {
    public static final AscendanceTierDefinition LATENT = tier("latent", "Latent", 0);
    public static final AscendanceTierDefinition DORMANT = tier("dormant", "Dormant", 1);
    public static final AscendanceTierDefinition AWAKENED = tier("awakened", "Awakened", 2);
    public static final AscendanceTierDefinition RESONANT = tier("resonant", "Resonant", 3);
    public static final AscendanceTierDefinition ASCENDANT = tier("ascendant", "Ascendant", 4);
    public static final AscendanceTierDefinition TRANSCENDENT = tier("transcendent", "Transcendent", 5);
    /**
     * Static fields initialise in textual order, so this list must stay below the six constants it
     * holds.
     */
    public static final List<AscendanceTierDefinition> ORDERED = List.of(LATENT, DORMANT, AWAKENED, RESONANT, ASCENDANT, TRANSCENDENT);

    private AscendanceTiers() {
    }

    private static AscendanceTierDefinition tier(String path, String name, int order) {
        // The flag is order > 0, so LATENT alone gets false; DORMANT, with order 1, gets true.
        return new AscendanceTierDefinition(Identifier.fromNamespaceAndPath(EssenceAscendance.MOD_ID, path), name, order, order > 0);
    }
}
