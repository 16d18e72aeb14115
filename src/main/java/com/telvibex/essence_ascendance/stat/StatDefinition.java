package com.telvibex.essence_ascendance.stat;

import com.telvibex.essence_ascendance.essence.EssenceDefinition;

import net.minecraft.resources.Identifier;

/**
 * One investable stat: its id, the essence it is bought with, its category and its unit.
 */
public record StatDefinition(Identifier id, EssenceDefinition essenceType, StatCategory category, StatUnit unit) {
}
