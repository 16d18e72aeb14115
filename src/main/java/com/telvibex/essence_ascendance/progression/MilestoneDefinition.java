package com.telvibex.essence_ascendance.progression;

import net.minecraft.resources.Identifier;

/** One milestone a {@link MilestoneProvider} checks. */
public record MilestoneDefinition(Identifier id) {
}
