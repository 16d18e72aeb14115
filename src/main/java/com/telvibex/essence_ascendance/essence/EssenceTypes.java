/*
 * Defines the six essences as constants, each with an id in the mod namespace and a display name,
 * plus ORDERED listing them in one fixed order.
 */
package com.telvibex.essence_ascendance.essence;

import com.telvibex.essence_ascendance.EssenceAscendance;

import java.util.List;

import net.minecraft.resources.Identifier;

/**
 * The essences, one per stat category, in stat category order.
 */
public final class EssenceTypes {
    public static final EssenceDefinition OFFENSE = essence("offense", "Offense");
    public static final EssenceDefinition DEFENSE = essence("defense", "Defense");
    public static final EssenceDefinition MOBILITY = essence("mobility", "Mobility");
    public static final EssenceDefinition VITALITY = essence("vitality", "Vitality");
    public static final EssenceDefinition GATHERING = essence("gathering", "Gathering");
    public static final EssenceDefinition UTILITY = essence("utility", "Utility");
    /**
     * Declared after the six constants it lists, since static fields initialize in textual order.
     */
    public static final List<EssenceDefinition> ORDERED = List.of(OFFENSE, DEFENSE, MOBILITY, VITALITY, GATHERING, UTILITY);

    private EssenceTypes() {
    }

    private static EssenceDefinition essence(String path, String name) {
        return new EssenceDefinition(Identifier.fromNamespaceAndPath(EssenceAscendance.MOD_ID, path), name);
    }
}
