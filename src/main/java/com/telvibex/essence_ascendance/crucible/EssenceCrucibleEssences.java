package com.telvibex.essence_ascendance.crucible;

import com.telvibex.essence_ascendance.essence.EssenceDefinition;
import com.telvibex.essence_ascendance.essence.EssenceTypes;

import java.util.List;

/** The essences a crucible channels, in selection bit order. */
public final class EssenceCrucibleEssences {
    public static final List<EssenceDefinition> ORDERED = EssenceTypes.ORDERED;

    private EssenceCrucibleEssences() {}
}
