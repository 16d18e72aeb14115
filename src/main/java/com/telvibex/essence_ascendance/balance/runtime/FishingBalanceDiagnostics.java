/*
 * Builds a JSON report of water-fishing speed for each equipment tier. It copies the runtime's rod
 * settings and the fishing-speed bonus track into the report. Then, for each EquipmentTier, it
 * finds the highest rank of three fishing skills that the tier's ascendance order allows and
 * resolves gathering effects for those ranks. The bonus-track speed at that tier is multiplied by
 * the resolved bite-speed multipliers of whichever skills have a rank. Each row also records
 * whether the surface skill has any allowed rank, and the tier's rod reel speed.
 */
package com.telvibex.essence_ascendance.balance.runtime;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telvibex.essence_ascendance.config.GatheringBalanceSettings;
import com.telvibex.essence_ascendance.equipment.EquipmentTier;
import com.telvibex.essence_ascendance.skill.SkillDefinition;
import com.telvibex.essence_ascendance.skill.SkillIds;
import com.telvibex.essence_ascendance.skill.SkillRegistry;
import com.telvibex.essence_ascendance.skill.balance.SkillBalanceRuntime;
import com.telvibex.essence_ascendance.skill.balance.SkillRankEffectScaling;
import com.telvibex.essence_ascendance.stat.EssenceStats;
import com.telvibex.essence_ascendance.tier.AscendanceTierDefinition;
import com.telvibex.essence_ascendance.tier.AscendanceTierRegistry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

/**
 * Projects native water-fishing speed per equipment tier without inventing catch counts.
 */
public final class FishingBalanceDiagnostics {

    private FishingBalanceDiagnostics() {
    }

    public static JsonObject project(RuntimeBalanceDefinition runtime) {
        JsonObject result = new JsonObject();
        result.addProperty("policy", "Native water fishing only. Full-shoal upper-bound scenario; Lure subtracts native initial time before this multiplier. No invented loot rates or simultaneous fishing/grappling rewards. Binary Surface Tension changes rod surface access, not skill ranks or equipment speed.");
        result.add("rod", runtime.toJson().get("fishingRod"));
        result.addProperty("attachmentControl", "The forceRampTicks opening window front-loads pull force up to reel speed and weights camera-relative sideways/vertical steering by steeringFraction, fading into a straight inward reel. Near-target easing, resistance, momentum preservation and the sustained reel-speed limit apply throughout. Native water fishing does not enter this path.");
        BonusTrackDefinition track = runtime.config().balanceProfile()
                .bonusTrack(EssenceStats.FISHING_SPEED.id());
        // Wrapping the single track in a one-entry map reuses BonusTrackGenerator.toJson. The
        // track's own entry is then read back by its id string.
        result.add("fishingSpeed", BonusTrackGenerator.toJson(
                Map.of(track.statId(), track)).get(track.statId().toString()));
        JsonArray tiers = new JsonArray();
        for (EquipmentTier tier : EquipmentTier.values()) {
            // A fresh map per tier. Skills with no allowed rank are omitted rather than stored as
            // zero, so the containsKey checks below mean at least rank 1 is allowed at this tier.
            Map<Identifier, Integer> ranks = new HashMap<>();
            for (Identifier id : List.of(SkillIds.FISHING_INSTINCT, SkillIds.FISHERS_CALL,
                    SkillIds.SURFACE_TENSION)) {
                SkillDefinition skill = SkillRegistry.require(id);
                // Each of the three skill ids must have a curve in skillCurves. A missing entry
                // fails with a NullPointerException when maximumRank is read.
                SkillBalanceRuntime.ResolvedSkill curve = runtime.skillCurves().get(id.toString());
                int legal = 0;
                // Every rank is scanned without stopping early, so legal ends as the highest rank
                // whose gate order is at most the tier's order. For example, with gates of order
                // 1, 2 and 4 and a tier of order 2, legal is 2.
                for (int rank = 1; rank <= curve.maximumRank(); rank++) {
                    // An unknown required-tier id makes orElseThrow throw NoSuchElementException.
                    AscendanceTierDefinition gate = AscendanceTierRegistry.get(SkillBalanceRuntime
                            .requiredTier(skill, curve.requiredTierId(), rank)).orElseThrow();
                    if (tier.ascendanceTier().order() >= gate.order()) {
                        legal = rank;
                    }
                }
                if (legal > 0) {
                    ranks.put(id, legal);
                }
            }
            // Effects are resolved from ranks alone, without checking skill prerequisites, which
            // the row's key name states.
            GatheringBalanceSettings effects = SkillRankEffectScaling.applyResolved(runtime.config().skillEffects(),
                    ranks, runtime.skillCurves()).gathering();
            // The track's percentage at this tier becomes a factor: maximumEffect 50 with
            // effectFraction 0.4 gives 1 + 50 × 0.4 / 100 = 1.2.
            double speed = 1.0D + track.maximumEffect()
                    * track.checkpoint(tier.ascendanceTier().id()).effectFraction() / 100.0D;
            if (ranks.containsKey(SkillIds.FISHING_INSTINCT)) {
                // Applied only when the skill has an allowed rank. For example, 1.2 × 1.5 = 1.8,
                // and with a further 1.25 from the next skill it becomes 2.25.
                speed *= effects.fishingInstinct().biteSpeedMultiplier();
            }
            if (ranks.containsKey(SkillIds.FISHERS_CALL)) {
                speed *= effects.fishersCall().maximumBiteSpeedMultiplier();
            }
            JsonObject row = new JsonObject();
            row.addProperty("equipmentTier", tier.serializedName());
            row.add("effectiveRanksAssumingPrerequisites", new Gson().toJsonTree(ranks));
            row.addProperty("countdownMultiplierAtFullShoal", speed);
            // True only when Surface Tension has a rank allowed at this tier. It does not change
            // the speed above.
            row.addProperty("rodSurfaceSupportAssumingSkillEffective",
                    ranks.containsKey(SkillIds.SURFACE_TENSION));
            // Taken from the rod balance for this tier, independent of skill ranks.
            row.addProperty("stationaryAnchorPoweredSpeed",
                    runtime.config().fishingRodBalance().tier(tier).reelSpeed());
            tiers.add(row);
        }
        result.add("tierLoadouts", tiers);
        return result;
    }
}
