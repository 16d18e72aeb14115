/*
 * Builds a JSON report of how much crafting material the Salvager's Craft skill is expected to
 * recover from each eligible registered item at each skill rank, and writes it to the diagnostics
 * directory. collect first indexes loaded recipes by output item. It then resolves each eligible
 * item's material bill, computes expected recovery per rank through GatheringSalvageService, and
 * folds every result into per-rank aggregates that decide a pass, fail or unknown status. export
 * runs collect against the live server's recipes and the active balance profile, stamps the result
 * and returns its summary counts. Exceptions from recipe outputs, eligibility checks or bill
 * resolution are counted as unknowns instead of aborting the report.
 */
package com.telvibex.essence_ascendance.gathering;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telvibex.essence_ascendance.balance.engine.ResourceEvidence;
import com.telvibex.essence_ascendance.balance.generated.BalanceDocument;
import com.telvibex.essence_ascendance.balance.generated.BalanceProfileStore;
import com.telvibex.essence_ascendance.balance.generated.BalanceReportLayout;
import com.telvibex.essence_ascendance.balance.generated.GeneratedBalanceService;
import com.telvibex.essence_ascendance.balance.runtime.RuntimeBalanceDefinition;
import com.telvibex.essence_ascendance.config.SkillEffectBalanceSettings;
import com.telvibex.essence_ascendance.equipment.ConstructionMaterialResolver;
import com.telvibex.essence_ascendance.equipment.EquipmentMaintenanceService;
import com.telvibex.essence_ascendance.equipment.RecipeEvidenceCompat;
import com.telvibex.essence_ascendance.skill.SkillDefinition;
import com.telvibex.essence_ascendance.skill.SkillIds;
import com.telvibex.essence_ascendance.skill.SkillRegistry;
import com.telvibex.essence_ascendance.skill.balance.SkillBalanceRuntime;
import com.telvibex.essence_ascendance.skill.balance.SkillRankEffectScaling;
import com.telvibex.essence_ascendance.tier.AscendanceTierDefinition;
import com.telvibex.essence_ascendance.tier.AscendanceTierRegistry;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * Reports Salvager's Craft material-recovery coverage for every eligible registered equipment item,
 * based on the currently loaded recipes and the active balance profile.
 */
public final class SalvageCoverageDiagnostics {
    /**
     * Reuses the balance documents' Gson so this report is serialized with the same settings.
     */
    private static final Gson JSON = BalanceDocument.GSON;
    /**
     * Tolerance for the threshold comparisons, so a recovery landing on exactly 1.0 or a 0.10
     * increase is not failed by rounding.
     */
    private static final double EPSILON = 1.0e-9;

    private SalvageCoverageDiagnostics() {
    }

    /**
     * The path of the written file plus the summary counts read back from the report.
     */
    public record Export(
            Path path,
            int eligibleItems,
            int materialBills,
            int passedRanks,
            int failedRanks,
            int unknownRanks
    ) {
    }

    public static Export export(MinecraftServer server) throws IOException {
        // The recipe inputs, the integrity value and the resources all come from this one active
        // object.
        GeneratedBalanceService.Active active = GeneratedBalanceService.active();
        JsonObject report = collect(
                server.getRecipeManager().getRecipes(),
                server.registryAccess(),
                active.runtime(),
                active.evidence().resources()
        );
        report.addProperty("profileIntegrity", active.document().integrity());
        report.addProperty("createdUtc", Instant.now().toString());
        report.addProperty(
                "source",
                "Explicit live-server command: current loaded native recipes, recovery mechanics and installed catalog estimates; no regeneration or source inference"
        );

        // The file name carries a UTC timestamp down to milliseconds, so exports made in different
        // milliseconds get distinct files.
        String stamp = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss-SSS")
                .withZone(ZoneOffset.UTC)
                .format(Instant.now());
        Path directory = BalanceReportLayout.diagnostics(GeneratedBalanceService.directory());
        Path path = directory.resolve("salvage-coverage-" + stamp + ".json");
        BalanceProfileStore.writeAtomically(path, JSON.toJson(report) + "\n");
        // The counts are read back from the report's own summary, so the returned Export matches
        // what was written.
        JsonObject summary = report.getAsJsonObject("summary");
        return new Export(
                path,
                summary.get("eligibleItems").getAsInt(),
                summary.get("materialBills").getAsInt(),
                summary.get("passedRanks").getAsInt(),
                summary.get("failedRanks").getAsInt(),
                summary.get("unknownRanks").getAsInt()
        );
    }

    public static JsonObject collect(
            Collection<RecipeHolder<?>> loadedRecipes,
            HolderLookup.Provider registries,
            RuntimeBalanceDefinition runtime,
            Map<String, ResourceEvidence> resources
    ) {
        // Keyed by Item identity, since items are registry singletons; several recipes can share
        // one output item.
        IdentityHashMap<Item, List<RecipeHolder<?>>> outputs = new IdentityHashMap<>();
        int unknownDynamicRecipes = 0;
        for (RecipeHolder<?> holder : loadedRecipes) {
            try {
                // A recipe whose output cannot be computed counts as an unknown dynamic output,
                // which later keeps ranks without a passing item from being reported as a plain
                // FAIL.
                ItemStack output = RecipeEvidenceCompat.output(holder.value(), registries);
                if (output != null && !output.isEmpty()) {
                    // Null and empty outputs are dropped without being counted.
                    outputs.computeIfAbsent(output.getItem(), ignored -> new ArrayList<>()).add(holder);
                }
            } catch (RuntimeException ignored) {
                unknownDynamicRecipes++;
            }
        }

        // The per-item loop relies on ranks and aggregates sharing indices, so aggregates are
        // built in rank order.
        List<Rank> ranks = ranks(runtime);
        ArrayList<JsonObject> aggregates = new ArrayList<>();
        for (Rank rank : ranks) {
            JsonObject aggregate = new JsonObject();
            aggregate.addProperty("rank", rank.number());
            aggregate.addProperty("requiredTier", rank.tier());
            aggregate.addProperty("configuredFraction", rank.fraction());
            // The first rank is judged on one whole material instead of a rise, so its required
            // increase is recorded as 0.
            aggregate.addProperty("requiredEffectiveFractionIncrease", rank.number() == 1 ? 0.0 : 0.10);
            // The lists and counters are created up front because increment and getAsJsonArray
            // expect them to exist.
            for (String list : List.of("mechanicallyPassingItemIds", "underFloorItemIds")) {
                aggregate.add(list, new JsonArray());
            }
            for (String count : List.of("saturatedRows", "changedRows", "maskedRows", "underFloorRows")) {
                aggregate.addProperty(count, 0);
            }
            aggregates.add(aggregate);
        }

        JsonArray itemRows = new JsonArray();
        int eligibleItems = 0;
        int materialBills = 0;
        int unknownItems = 0;
        for (Item item : BuiltInRegistries.ITEM) {
            String id = BuiltInRegistries.ITEM.getKey(item).toString();
            boolean eligible;
            try {
                // An item whose default stack throws during the eligibility check is counted as
                // unknown and gets no row.
                eligible = EquipmentMaintenanceService.eligible(item.getDefaultInstance());
            } catch (RuntimeException ignored) {
                unknownItems++;
                continue;
            }
            if (!eligible) continue;
            eligibleItems++;

            JsonObject row = new JsonObject();
            row.addProperty("item", id);
            // Items with no loaded output recipe still get a row, with an empty recipe list.
            List<RecipeHolder<?>> itemOutputs = outputs.getOrDefault(item, List.of());
            row.add("loadedOutputRecipes", JSON.toJsonTree(itemOutputs.stream().map(holder -> holder.id().toString()).toList()));

            List<ConstructionMaterialResolver.MaterialAmount> bill;
            try {
                bill = ConstructionMaterialResolver.resolveRecipes(item, itemOutputs, registries);
            } catch (RuntimeException failure) {
                // A resolver failure is counted as unknown but still adds a row carrying the
                // exception text.
                unknownItems++;
                row.addProperty("materialEligibility", "UNKNOWN_RESOLVER_EXCEPTION");
                row.addProperty("detail", failure.toString());
                itemRows.add(row);
                continue;
            }
            // An empty bill is not counted as unknown; it only appears in
            // incompatibleOrUnprovedItems.
            if (bill.isEmpty()) {
                row.addProperty("materialEligibility", "NO_PROVEN_LOSSY_COMMON_BILL");
                row.addProperty(
                        "detail",
                        itemOutputs.isEmpty()
                                ? "No observed output recipe; opaque/dynamic output remains unknown"
                                : "Resolver denies material recovery: ambiguous consumption, disjoint/too-small bills, or opaque alternative"
                );
                itemRows.add(row);
                continue;
            }

            materialBills++;
            // unitCost totals all material amounts per crafted output, so 3 of one material and 2
            // of another give 5.
            double unitCost = bill.stream().mapToDouble(ConstructionMaterialResolver.MaterialAmount::amount).sum();
            row.addProperty("materialEligibility", "PROVEN_COMMON_BILL");
            row.addProperty("constructionUnitsPerOutput", unitCost);
            JsonArray materials = new JsonArray();
            for (ConstructionMaterialResolver.MaterialAmount material : bill) {
                JsonObject entry = new JsonObject();
                entry.addProperty("item", BuiltInRegistries.ITEM.getKey(material.item()).toString());
                entry.addProperty("amountPerOutput", material.amount());
                materials.add(entry);
            }
            row.add("materials", materials);

            ResourceEvidence evidence = resources.get(id);
            // A missing catalog estimate is reported but affects no pass or fail.
            row.addProperty("catalogEstimateStatus", evidence == null ? "MISSING_CATALOG_ESTIMATE" : "PROPERTY_RECIPE_ESTIMATE");
            if (evidence != null) row.addProperty("catalogEconomicValueEstimate", evidence.economicValue());

            JsonArray rankRows = new JsonArray();
            // Restarts at 0 for each item, so every increase is measured within one item's own
            // rank sequence.
            double previousFraction = 0.0;
            for (int rankIndex = 0; rankIndex < ranks.size(); rankIndex++) {
                Rank rank = ranks.get(rankIndex);
                JsonObject aggregate = aggregates.get(rankIndex);
                double expectedMaterials = GatheringSalvageService.expectedMaterialRecovery(unitCost, rank.fraction());
                // Example: unitCost 8 and expected 2 give 0.25. If the next rank expects 3, the
                // fraction is 0.375 and the increase 0.125 passes; expecting 2.5 gives 0.3125, an
                // increase of 0.0625, which fails.
                double effectiveFraction = expectedMaterials / unitCost;
                double increase = effectiveFraction - previousFraction;
                // The first rank passes on at least one expected material, later ranks on the
                // increase, each with EPSILON slack.
                boolean passes = rankIndex == 0
                        ? expectedMaterials + EPSILON >= 1.0
                        : increase + EPSILON >= 0.10;
                // Saturated means expected recovery has reached the service's limit for this unit
                // cost, so later ranks cannot raise it further.
                boolean saturated = expectedMaterials + EPSILON >= GatheringSalvageService.materialRecoveryLimit(unitCost);
                // Masked marks a later rank that adds nothing over the one before; the first rank
                // is never masked.
                boolean masked = rankIndex > 0 && increase <= EPSILON;

                JsonObject entry = new JsonObject();
                entry.addProperty("rank", rank.number());
                entry.addProperty("expectedMaterials", expectedMaterials);
                entry.addProperty("effectiveFraction", effectiveFraction);
                entry.addProperty("incrementFromPreviousRank", increase);
                // This guarantee needs a positive fraction and at least one expected material,
                // without the EPSILON slack used by the pass test.
                entry.addProperty("guaranteedAtLeastOneMaterial", rank.fraction() > 0.0 && expectedMaterials >= 1.0);
                // True when less than the full bill is expected back.
                entry.addProperty("strictExpectedMaterialLoss", expectedMaterials < unitCost);
                entry.addProperty("nativeFloorStatus", passes ? "PASS" : "FAIL");
                entry.addProperty("saturated", saturated);
                entry.addProperty("masked", masked);
                rankRows.add(entry);

                if (saturated) increment(aggregate, "saturatedRows");
                if (rankIndex > 0 && increase > EPSILON) increment(aggregate, "changedRows");
                if (masked) increment(aggregate, "maskedRows");
                if (!passes) increment(aggregate, "underFloorRows");
                // Each item lands in exactly one of the two id lists for each rank.
                aggregate.getAsJsonArray(passes ? "mechanicallyPassingItemIds" : "underFloorItemIds").add(id);
                // Updated after this rank's row, so the next rank is compared against this one.
                previousFraction = effectiveFraction;
            }
            row.add("ranks", rankRows);
            itemRows.add(row);
        }

        int passedRanks = 0;
        int failedRanks = 0;
        int unknownRanks = 0;
        JsonArray rankRows = new JsonArray();
        for (JsonObject aggregate : aggregates) {
            String status;
            // A rank passes when any single item passes at it.
            if (!aggregate.getAsJsonArray("mechanicallyPassingItemIds").isEmpty()) {
                status = "PASS_NATIVE_MATERIAL_RECOVERY";
                passedRanks++;
            } else if (aggregate.getAsJsonArray("mechanicallyPassingItemIds").isEmpty()
                    && unknownItems == 0 && unknownDynamicRecipes == 0) {
                // Without any passing item, a rank is a definite FAIL only when no item check or
                // recipe output failed; otherwise it is reported as unknown.
                status = "FAIL_NO_LOADED_MATERIAL_BILL_MEETS_NATIVE_FLOOR";
                failedRanks++;
            } else {
                status = "UNKNOWN_UNINSPECTABLE_RECIPE_OR_ITEM";
                unknownRanks++;
            }
            aggregate.addProperty("status", status);
            rankRows.add(aggregate);
        }

        JsonObject report = new JsonObject();
        report.addProperty(
                "coverage",
                "Every registered eligible default equipment stack and observed loaded output recipe; runtime expectation consumer, not sampled luck or live item acquisition"
        );
        report.addProperty(
                "minimumPolicy",
                "First rank guarantees one useful material on each valid material bill; later rank needs >=10 percentage points effective expected recovery on at least one loaded common material bill. Every masked, saturated and under-floor bill is reported. Required tier is a skill gate, not an item acquisition claim."
        );
        report.addProperty(
                "catalogPolicy",
                "Catalog economic values are property/recipe estimates only. Source access, progression availability, renewable supply and farm rates are not inferred and do not gate mechanical coverage. A PASS verifies the loaded material bill and native recovery arithmetic, not the ability to acquire that equipment."
        );
        report.addProperty(
                "conservationPolicy",
                "Expected per-material conservation, not a worst-case single-roll value cap. Count is rolled only after input consumption."
        );
        report.addProperty("unknownDynamicOutputs", unknownDynamicRecipes);
        report.addProperty("uninspectableItemDefaults", unknownItems);
        report.add("ranks", rankRows);
        report.add("items", itemRows);

        JsonObject summary = new JsonObject();
        summary.addProperty("loadedRecipes", loadedRecipes.size());
        summary.addProperty("eligibleItems", eligibleItems);
        summary.addProperty("materialBills", materialBills);
        // Counts eligible items whose bill was empty or failed to resolve.
        summary.addProperty("incompatibleOrUnprovedItems", eligibleItems - materialBills);
        summary.addProperty("passedRanks", passedRanks);
        summary.addProperty("failedRanks", failedRanks);
        summary.addProperty("unknownRanks", unknownRanks);
        report.add("summary", summary);
        return report;
    }

    private record Rank(int number, String tier, double fraction) {
    }

    private static List<Rank> ranks(RuntimeBalanceDefinition runtime) {
        // Ranks are resolved while this profile's skill curves are installed through withCurves,
        // so rank scaling reads these curves.
        return SkillBalanceRuntime.withCurves(runtime.skillCurves(), () -> {
            ArrayList<Rank> result = new ArrayList<>();
            SkillDefinition salvage = SkillRegistry.require(SkillIds.SALVAGERS_CRAFT);
            SkillBalanceRuntime.ResolvedSkill curve = runtime.skillCurves().get(salvage.id().toString());
            for (SkillBalanceRuntime.ResolvedRank rank : curve.ranks()) {
                // Ranks listed beyond the curve's maximum rank are skipped.
                if (rank.rank() > curve.maximumRank()) continue;
                // A rank whose required tier is not registered throws here.
                AscendanceTierDefinition tier = AscendanceTierRegistry.get(salvage.requiredTierId(rank.rank())).orElseThrow();
                // Effects are scaled as if Salvager's Craft alone were held at this rank, which
                // yields that rank's recovery fraction.
                SkillEffectBalanceSettings effects = SkillRankEffectScaling.applyResolved(
                        runtime.config().skillEffects(),
                        Map.of(salvage.id(), rank.rank()),
                        runtime.skillCurves()
                );
                result.add(new Rank(
                        rank.rank(),
                        tier.id().toString(),
                        effects.gathering().salvagersCraft().materialRecoveryFraction()
                ));
            }
            // Returns an unmodifiable copy.
            return List.copyOf(result);
        });
    }

    private static void increment(JsonObject object, String field) {
        // The field must already hold a number, which the counters set to 0 when each aggregate is
        // built do.
        object.addProperty(field, object.get(field).getAsInt() + 1);
    }
}
