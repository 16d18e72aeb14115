/*
 * Holds one SkillDefinition per id in SkillIds.ALL, each built with no requirements during class
 * initialization and kept in ALL's order. Lookups return an Optional or throw on an unknown id.
 */
package com.telvibex.essence_ascendance.skill;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;

/** Every skill the mod defines, by id. */
public final class SkillRegistry {
    private static final Map<Identifier, SkillDefinition> SKILLS = new LinkedHashMap<>();

    static {
        for (Identifier id : SkillIds.ALL) SKILLS.put(id, new SkillDefinition(id, List.of()));
    }

    private SkillRegistry() {
    }

    public static Optional<SkillDefinition> get(Identifier id) {
        return Optional.ofNullable(SKILLS.get(id));
    }

    /**
     * SkillBalanceRuntime.withRequiredTiers calls this to reject unknown skill ids with
     * IllegalArgumentException.
     */
    public static SkillDefinition require(Identifier id) {
        return get(id).orElseThrow(() -> new IllegalArgumentException("Unknown skill " + id));
    }

    /**
     * The view iterates in SkillIds.ALL order.
     */
    public static Collection<SkillDefinition> values() {
        return SKILLS.values();
    }
}
