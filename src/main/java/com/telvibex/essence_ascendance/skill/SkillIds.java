/*
 * Defines the identifiers of the sixteen named skills under the mod's namespace, plus the ALL list
 * that fixes their order. SkillRegistry builds its definitions only from ALL. A constant left out
 * of ALL therefore gets no definition and no evaluation result.
 */
package com.telvibex.essence_ascendance.skill;

import com.telvibex.essence_ascendance.EssenceAscendance;

import java.util.List;

import net.minecraft.resources.Identifier;

/** The ids of the skills the mod names. */
public final class SkillIds {
    public static final Identifier TOOL_INSTINCT = id("tool_instinct");
    public static final Identifier MINING_MOMENTUM = id("mining_momentum");
    public static final Identifier NATURES_BOON = id("natures_boon");
    public static final Identifier ORE_SIGHT = id("ore_sight");
    public static final Identifier TREASURE_SENSE = id("treasure_sense");
    public static final Identifier HUNTERS_STUDY = id("hunters_study");
    public static final Identifier ESSENCE_BLOOM = id("essence_bloom");
    public static final Identifier VERDANT_STRIDE = id("verdant_stride");
    public static final Identifier HERDKEEPER = id("herdkeeper");
    public static final Identifier ANIMAL_GIFT = id("animal_gift");
    public static final Identifier FISHING_INSTINCT = id("fishing_instinct");
    public static final Identifier FISHERS_CALL = id("fishers_call");
    public static final Identifier SURFACE_TENSION = id("surface_tension");
    public static final Identifier SALVAGERS_CRAFT = id("salvagers_craft");
    public static final Identifier POCKET_NETS = id("pocket_nets");
    public static final Identifier MOMENTUM_VAULT = id("momentum_vault");
    /**
     * ALL's order becomes the iteration order of SkillRegistry.values(), and with it the key order
     * of the map that SkillStateEvaluator.evaluateAll returns.
     */
    static final List<Identifier> ALL = List.of(TOOL_INSTINCT, MINING_MOMENTUM, NATURES_BOON, ORE_SIGHT,
            TREASURE_SENSE, HUNTERS_STUDY, ESSENCE_BLOOM, VERDANT_STRIDE, HERDKEEPER, ANIMAL_GIFT,
            FISHING_INSTINCT, FISHERS_CALL, SURFACE_TENSION, SALVAGERS_CRAFT, POCKET_NETS, MOMENTUM_VAULT);

    private SkillIds() {
    }

    /**
     * fromNamespaceAndPath rejects paths with invalid characters, so a bad path here fails while
     * SkillIds is being initialized.
     */
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(EssenceAscendance.MOD_ID, path);
    }
}
