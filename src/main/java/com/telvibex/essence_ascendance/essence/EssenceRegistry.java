/*
 * Looks up essences by a linear scan of EssenceTypes.ORDERED and returns the first id match;
 * values hands back that same list.
 */
package com.telvibex.essence_ascendance.essence;

import java.util.Collection;
import java.util.Optional;

import net.minecraft.resources.Identifier;

public final class EssenceRegistry {
    private EssenceRegistry() {
    }

    public static Optional<EssenceDefinition> get(Identifier id) {
        return EssenceTypes.ORDERED.stream().filter(essence -> essence.id().equals(id)).findFirst();
    }

    public static Collection<EssenceDefinition> values() {
        return EssenceTypes.ORDERED;
    }
}
