package com.telvibex.essence_ascendance.visual.transientfx;

import net.minecraft.resources.Identifier;

/** Recipe ids of transient visuals; each is also the semantic of its audio recipe in the catalog. */
public final class TransientVisualIds {
    public static final Identifier WORLD_IMPACT_PULSE =
            Identifier.fromNamespaceAndPath("essence_ascendance", "world.impact_pulse");

    private TransientVisualIds() {}
}
