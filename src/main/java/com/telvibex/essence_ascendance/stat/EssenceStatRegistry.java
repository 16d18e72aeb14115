/*
 * Looks stats up in the fixed EssenceStats.ORDERED list: get scans it linearly for the first
 * matching id, and values returns that same list.
 */
package com.telvibex.essence_ascendance.stat;

import java.util.Collection;
import java.util.Optional;

import net.minecraft.resources.Identifier;

public final class EssenceStatRegistry {
    private EssenceStatRegistry() {
    }

    public static Optional<StatDefinition> get(Identifier id) {
        return EssenceStats.ORDERED.stream().filter(stat -> stat.id().equals(id)).findFirst();
    }

    public static Collection<StatDefinition> values() {
        return EssenceStats.ORDERED;
    }
}
