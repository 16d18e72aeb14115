/*
 * Estimates a value for each item in the generation snapshot except air, from native item
 * properties (tags, data components, item classes) combined with a bounded recipe solver, and
 * caches the results per server. The shared static state (recipe index, generation snapshot,
 * result list and id map) is read and replaced only while holding INDEX_LOCK. evaluateAll builds
 * or reuses the index, measures every item into an Intrinsic seed, solves the allowed seeds
 * against the production graph, then assembles each result with its amount, routed essence
 * quantities, chosen recipe and confidence. prepareGeneration installs an explicit snapshot and
 * overrides, clear discards everything, and rebuild forces a fresh index while keeping the
 * snapshot.
 */
package com.telvibex.essence_ascendance.valuation;

import com.telvibex.essence_ascendance.balance.config.BalanceOverrides;
import com.telvibex.essence_ascendance.balance.generated.BalancePerformance;
import com.telvibex.essence_ascendance.essence.EssenceDefinition;
import com.telvibex.essence_ascendance.essence.EssenceTypes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BoatItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.BrushItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.EnderpearlItem;
import net.minecraft.world.item.FireworkRocketItem;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.MinecartItem;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.block.BaseRailBlock;

public final class ProceduralValuationEngine {
    /**
     * A multiplier applied to the pre-recipe base value, plus a floor that the scaled result
     * cannot fall below.
     */
    private record RarityPolicy(double multiplier, long minimum) {
    }

    /**
     * Used for rarity names missing from the table: a multiplier of 1 and a floor of 1 leave the
     * base unchanged apart from raising it to at least 1.
     */
    private static final RarityPolicy UNKNOWN_RARITY_POLICY = new RarityPolicy(1.0D, 1L);
    /**
     * Keyed by enum name so applyRarityPolicy works from a plain string. For example, an UNCOMMON
     * item with base 240 becomes max(768, 480) = 768.
     */
    private static final Map<String, RarityPolicy> RARITY_POLICIES = Map.of(
            Rarity.COMMON.name(), new RarityPolicy(1.0D, 1L),
            Rarity.UNCOMMON.name(), new RarityPolicy(2.0D, 6L * 128L),
            Rarity.RARE.name(), new RarityPolicy(4.0D, 24L * 128L),
            Rarity.EPIC.name(), new RarityPolicy(8.0D, 96L * 128L));
    private static final Object INDEX_LOCK = new Object();
    /**
     * The server the current index was built for; a different server passed in later causes the
     * snapshot and index to be replaced.
     */
    private static MinecraftServer indexedServer;
    private static ProceduralValuationIndex index;
    private static GenerationDataSnapshot generationData;
    /**
     * Null means results must be recomputed; ensureIndex resets it whenever it builds a new index.
     */
    private static List<ProceduralValuationResult> cachedResults;
    private static Map<Identifier, ProceduralValuationResult> byId = Map.of();

    private ProceduralValuationEngine() {
    }

    /**
     * Computes or reuses the full result set, then looks the stack's item up by registry id. It
     * throws for a null or empty stack, and for an item with no result, such as air, which
     * evaluateAll filters out.
     */
    public static ProceduralValuationResult evaluate(MinecraftServer server, ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            throw new IllegalArgumentException("ItemStack cannot be empty");
        }
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        ProceduralValuationResult value;
        // The lock is held across both steps so that clear or a rebuild cannot swap byId between
        // the computation and the lookup; the nested lock taken in evaluateAll is reentrant.
        synchronized (INDEX_LOCK) {
            evaluateAll(server);
            value = byId.get(id);
        }
        if (value == null) {
            throw new IllegalArgumentException("Unregistered item");
        }
        return value;
    }

    /**
     * Returns the cached immutable list when one exists for the current index; otherwise it
     * measures, solves and rebuilds both the list and the id lookup.
     */
    public static List<ProceduralValuationResult> evaluateAll(MinecraftServer server) {
        if (server == null) {
            throw new IllegalArgumentException("Server cannot be null");
        }
        synchronized (INDEX_LOCK) {
            // ensureIndex may drop cachedResults when it builds a new index, so it has to run
            // before the cache check.
            ProceduralValuationIndex idx = ensureIndex(server);
            if (cachedResults != null) {
                BalancePerformance.increment("valuation_result_cache_hits");
                return cachedResults;
            }
            Map<String, SimpleValuationSolver.Seed> seeds = new TreeMap<>();
            Map<String, Intrinsic> measured = new TreeMap<>();
            // Sorting by id string fixes the order of measurement, solver seeds and returned
            // results.
            List<Item> items = generationData(server).items().stream()
                    .filter(item -> item != Items.AIR)
                    .sorted(Comparator.comparing(item -> BuiltInRegistries.ITEM.getKey(item).toString()))
                    .toList();
            // Factors are keyed by item id string; an item with no entry passes null to measure,
            // which then applies no material multiplier.
            Map<String, Double> materialFactors =
                    MaterialPropertyEstimates.collect(items, generationData(server).itemTags());
            for (Item item : items) {
                String id = BuiltInRegistries.ITEM.getKey(item).toString();
                Intrinsic intrinsic = measure(item, materialFactors.get(id));
                measured.put(id, intrinsic);
                // Every item is measured for its signals, but only allowed items are seeded into
                // the solver.
                if (ValuationGenerationInputs.itemAllowed(item)) {
                    seeds.put(id, intrinsic.seed());
                }
            }
            SimpleValuationSolver.Result solved;
            // The try-with-resources block closes the timing scope even when the solver throws.
            try (BalancePerformance.Scope phase = BalancePerformance.phase("bounded_recipe_estimates")) {
                solved = SimpleValuationSolver.solve(seeds, idx.production());
            }

            List<ProceduralValuationResult> results = new ArrayList<>(items.size());
            Map<Identifier, ProceduralValuationResult> lookup = new HashMap<>();
            for (Item item : items) {
                Identifier id = BuiltInRegistries.ITEM.getKey(item);
                Intrinsic intrinsic = measured.get(id.toString());
                SimpleValuationSolver.Value value = solved.values().get(id.toString());
                // An item with no solver value gets amount 0, no routed essences and the excluded
                // status.
                long amount = value == null ? 0L : value.amount();
                Map<EssenceDefinition, Long> routed = new LinkedHashMap<>();
                if (value != null) {
                    // Walking EssenceTypes.ORDERED, with a LinkedHashMap, keeps routed entries in
                    // that fixed order; families with zero or missing quantities are left out.
                    for (EssenceDefinition family : EssenceTypes.ORDERED) {
                        long quantity = value.route().getOrDefault(family.id().toString(), 0L);
                        if (quantity > 0L) {
                            routed.put(family, quantity);
                        }
                    }
                }

                List<String> factors = new ArrayList<>(intrinsic.signals());
                factors.add("Policy estimate from native item properties/common tags and bounded standard recipes; acquisition, renewability and farm rate unproved");
                factors.add("Recipe passes=" + solved.passes() + "; unresolved/incomplete processes=" + solved.unresolvedProcesses());
                String status = value == null ? "EXCLUDED_BY_EXPLICIT_OVERRIDE" : value.status();
                factors.add(status);
                Optional<ProceduralValuationResult.RecipeChoice> recipe = Optional.empty();
                // The solver names its recipe by id string; if none of the index's recipes for
                // this item has that id, the recipe choice stays empty.
                if (value != null && !value.recipe().isEmpty()) {
                    Optional<ProceduralValuationIndex.RecipeModel> selected = idx.recipesProducing(item).stream()
                            .filter(model -> model.id().toString().equals(value.recipe()))
                            .findFirst();
                    if (selected.isPresent()) {
                        ProceduralValuationIndex.RecipeModel r = selected.get();
                        recipe = Optional.of(new ProceduralValuationResult.RecipeChoice(
                                r.id(),
                                r.production().family(),
                                amount,
                                r.outputCount(),
                                r.production().conservationComplete()));
                    }
                }
                // Confidence follows the seed priority: 3 or more gives 0.60 with a MEDIUM band,
                // otherwise 0.30 with LOW; a plain block item at priority 1 ends up LOW.
                double confidence = intrinsic.seed().priority() >= 3 ? 0.60D : 0.30D;
                ProceduralValuationResult result = new ProceduralValuationResult(
                        id, amount, intrinsic.seed().value(), recipe, confidence, routed, idx.recipesProducing(item).size(),
                        factors, new ProceduralValuationResult.RoutingDiagnostics(
                                intrinsic.signals(), intrinsic.seed().priority() >= 3
                                ? ProceduralValuationResult.ConfidenceBand.MEDIUM
                                : ProceduralValuationResult.ConfidenceBand.LOW),
                        ProceduralValuationResult.ValueEvidence.PROPERTY_RECIPE_ESTIMATE, status);
                results.add(result);
                lookup.put(id, result);
            }
            // Immutable copies let callers share the cached results without being able to alter
            // them.
            cachedResults = List.copyOf(results);
            byId = Map.copyOf(lookup);
            BalancePerformance.count("valuation_items", items.size());
            BalancePerformance.count("valuation_estimate_passes", solved.passes());
            BalancePerformance.count("valuation_unresolved_recipes", solved.unresolvedProcesses());
            return cachedResults;
        }
    }

    static Intrinsic measure(Item item) {
        return measure(item, null);
    }

    /**
     * Builds a seed from base value, priority, essence route weights and retained items. Block
     * items start at base 32 and priority 1, others at 24 and 0; later steps mostly raise these
     * with Math.max, while durability and attributes add to the base.
     */
    static Intrinsic measure(Item item, Double materialFactor) {
        ItemStack stack = new ItemStack(item);
        long base = item instanceof BlockItem ? 32L : 24L;
        int priority = item instanceof BlockItem ? 1 : 0;
        Map<String, Double> route = new TreeMap<>();
        List<String> signals = new ArrayList<>();

        // This chain is exclusive, so only the first matching material tag sets base and priority,
        // with nuggets checked before ingots, raw materials, gems, ores and storage blocks.
        if (stack.is(ProceduralValuationTags.NUGGETS)) {
            base = 18L;
            priority = 4;
            vote(route, "gathering", 3.0D);
            signals.add("common nugget tag");
        } else if (stack.is(ProceduralValuationTags.INGOTS)) {
            base = 150L;
            priority = 4;
            vote(route, "gathering", 3.0D);
            signals.add("common ingot tag");
        } else if (stack.is(ProceduralValuationTags.RAW_MATERIALS)) {
            base = 160L;
            priority = 4;
            vote(route, "gathering", 3.0D);
            signals.add("common raw material tag");
        } else if (stack.is(ProceduralValuationTags.GEMS)) {
            base = 220L;
            priority = 4;
            vote(route, "gathering", 3.0D);
            signals.add("common gem tag");
        } else if (stack.is(ProceduralValuationTags.ORES)) {
            base = 180L;
            priority = 3;
            vote(route, "gathering", 3.0D);
            signals.add("common ore tag");
        } else if (stack.is(ProceduralValuationTags.STORAGE_BLOCKS)) {
            base = 1350L;
            priority = 2;
            vote(route, "gathering", 3.0D);
            signals.add("common storage material tag; conversion form estimate");
        }
        // Fuel is checked separately, so an item can carry both a material tag and the fuel tag;
        // the base is only raised, to at least 64.
        if (stack.is(ProceduralValuationTags.COALS)) {
            base = Math.max(base, 64L);
            priority = Math.max(priority, 4);
            vote(route, "utility", 3.0D);
            signals.add("common fuel tag");
        }
        if (materialFactor != null) {
            // The factor scales the tag-derived base and is clamped between 1 and the shared cap;
            // for example, an ingot at 150 with factor 1.5 becomes 225.
            base = Math.min(9223372036854L, Math.max(1L, Math.round(base * materialFactor.doubleValue())));
            signals.add("common material mining/hardness/yield-band policy multiplier=" + materialFactor
                    + "; no measured drop rate or acquisition proof");
        }
        if (stack.is(ProceduralValuationTags.CROPS)
                || stack.is(ProceduralValuationTags.SEEDS)
                || stack.is(ProceduralValuationTags.SAPLINGS)) {
            vote(route, "gathering", 2.0D);
            vote(route, "vitality", 1.0D);
            priority = Math.max(priority, 3);
            signals.add("plant material tag; growth/access not inferred");
        }
        if (stack.is(ProceduralValuationTags.LOGS) || stack.is(ProceduralValuationTags.LEAVES)) {
            vote(route, "gathering", 2.0D);
            vote(route, "utility", 1.0D);
            priority = Math.max(priority, 3);
            signals.add("wood/leaf material tag");
        }
        if (stack.has(DataComponents.FOOD)) {
            FoodProperties food = stack.get(DataComponents.FOOD);
            // For example, nutrition 4 and saturation 2.4 give round(24 + 32 + 19.2) = 75, which
            // replaces a smaller base.
            base = Math.max(base, Math.round(24 + food.nutrition() * 8 + food.saturation() * 8.0F));
            vote(route, "vitality", 4.0D);
            priority = Math.max(priority, 3);
            signals.add("native food component");
        }
        // Because && binds tighter than ||, the tool component counts only for non-swords, while
        // shears, brushes, fishing rods and the mining-tool tag count on their own.
        if (stack.has(DataComponents.TOOL) && !stack.is(ItemTags.SWORDS)
                || item instanceof ShearsItem
                || item instanceof BrushItem
                || item instanceof FishingRodItem
                || stack.is(ProceduralValuationTags.MINING_TOOLS)) {
            base = Math.max(base, 240L);
            vote(route, "gathering", 4.0D);
            priority = Math.max(priority, 3);
            signals.add("harvesting tool type/tag");
        }
        // In the same way, a weapon component counts only when the item has no tool component, so
        // tools with a weapon component are not treated as weapons here.
        if (stack.is(ItemTags.SWORDS)
                || stack.has(DataComponents.WEAPON) && !stack.has(DataComponents.TOOL)
                || item instanceof BowItem
                || item instanceof CrossbowItem
                || item instanceof TridentItem
                || item instanceof MaceItem
                || item instanceof ArrowItem
                || stack.is(ProceduralValuationTags.MELEE_WEAPONS)
                || stack.is(ProceduralValuationTags.RANGED_WEAPONS)) {
            base = Math.max(base, 280L);
            vote(route, "offense", 4.0D);
            priority = Math.max(priority, 3);
            signals.add("weapon type/tag");
        }
        if (stack.is(ItemTags.HEAD_ARMOR)
                || stack.is(ItemTags.CHEST_ARMOR)
                || stack.is(ItemTags.LEG_ARMOR)
                || stack.is(ItemTags.FOOT_ARMOR)
                || stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY).modifiers().stream()
                .anyMatch(entry -> entry.attribute().equals(Attributes.ARMOR)
                        || entry.attribute().equals(Attributes.ARMOR_TOUGHNESS))
                || stack.has(DataComponents.BLOCKS_ATTACKS)
                || stack.is(ProceduralValuationTags.ARMORS)) {
            base = Math.max(base, 300L);
            vote(route, "defense", 4.0D);
            priority = Math.max(priority, 3);
            signals.add("armor type/tag");
        }
        // The pattern variable block is bound only for block items, so the rail and climbable
        // checks apply to placed blocks alone.
        if (item instanceof BoatItem
                || item instanceof MinecartItem
                || stack.has(DataComponents.GLIDER)
                || item instanceof EnderpearlItem
                || item instanceof FireworkRocketItem
                || item instanceof BlockItem block
                && (block.getBlock() instanceof BaseRailBlock
                || block.getBlock().defaultBlockState().is(ProceduralValuationTags.CLIMBABLE))) {
            base = Math.max(base, 120L);
            vote(route, "mobility", 4.0D);
            priority = Math.max(priority, 3);
            signals.add("transport/climbable type/tag");
        }
        int durability = stack.getOrDefault(DataComponents.MAX_DAMAGE, 0);
        if (durability > 0) {
            // The bonus is 2 times the square root of durability, capped at 256; durability 250
            // adds 32, and anything from 16384 upward adds the full 256.
            base += Math.round(Math.min(256.0D, Math.sqrt(durability) * 2.0D));
            signals.add("native durability component");
        }
        // Each positive, finite modifier on a listed attribute adds a 2.0 vote and 12 times the
        // square root of its amount, capped at 128; an attack damage of 6 adds 29. Other
        // attributes are ignored.
        for (ItemAttributeModifiers.Entry entry : stack.getOrDefault(
                DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY).modifiers()) {
            double amount = entry.modifier().amount();
            if (!Double.isFinite(amount) || amount <= 0.0D) {
                continue;
            }
            String category = entry.attribute().equals(Attributes.ATTACK_DAMAGE) ? "offense"
                    : entry.attribute().equals(Attributes.ARMOR)
                    || entry.attribute().equals(Attributes.ARMOR_TOUGHNESS) ? "defense"
                    : entry.attribute().equals(Attributes.MOVEMENT_SPEED) ? "mobility"
                    : entry.attribute().equals(Attributes.MAX_HEALTH) ? "vitality" : null;
            if (category != null) {
                vote(route, category, 2.0D);
                base += Math.round(Math.min(128.0D, 12.0D * Math.sqrt(amount)));
                priority = Math.max(priority, 3);
                signals.add("native attribute component: " + category);
            }
        }
        // Rarity is applied after all the additive steps so that its multiplier and floor scale
        // the complete base.
        base = applyRarityPolicy(base, stack.getRarity().name(), signals);
        // Boolean.TRUE.equals treats a missing component as false; the base is doubled and clamped
        // to the shared cap.
        if (Boolean.TRUE.equals(stack.get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE))) {
            base = Math.min(9223372036854L, Math.round(base * 2.0D));
            signals.add("explicit default glint component; bounded pre-recipe premium, not enchantment or function inference");
        }
        // A valid override replaces the base entirely and takes the highest priority, 5; null,
        // non-finite or non-positive overrides are ignored.
        Double override = ValuationGenerationInputs.economicValue(item);
        if (override != null && Double.isFinite(override) && override > 0.0D) {
            base = Math.min(9223372036854L, Math.max(1L, Math.round(override)));
            priority = 5;
            signals.add("explicit resource-value override");
        }
        // Guarantees that every seed has at least one route weight.
        if (route.isEmpty()) {
            vote(route, "utility", 1.0D);
            signals.add("generic positive fallback; item name and namespace unused");
        }
        // A crafting remainder is recorded as one retained unit of that item.
        Item retainedItem = item.getCraftingRemainder() == null
                ? null : item.getCraftingRemainder().item().value();
        Map<String, Long> retained = new TreeMap<>();
        if (retainedItem != null) {
            retained.put(BuiltInRegistries.ITEM.getKey(retainedItem).toString(), 1L);
            signals.add("native crafting container retained in material estimate");
        }
        if (item == Items.ENCHANTED_BOOK || stack.has(DataComponents.STORED_ENCHANTMENTS)) {
            // Merging with max keeps a book count of at least 4 even if a book was already
            // recorded as a remainder.
            retained.merge(BuiltInRegistries.ITEM.getKey(Items.BOOK).toString(), 4L, Math::max);
            signals.add("native stored-enchantment carrier plus shared premium ceiling; actual effects and levels determine realized yield");
        }
        return new Intrinsic(new SimpleValuationSolver.Seed(base, priority, route, retained), List.copyOf(signals));
    }

    /**
     * Scales the base by the declared rarity's policy and clamps it between the policy floor and
     * the shared cap; RARE with base 500 gives max(3072, 2000) = 3072. Unknown names fall back to
     * the neutral policy with an explanatory signal, and COMMON adds no signal.
     */
    static long applyRarityPolicy(long base, String declaredRarity, List<String> signals) {
        RarityPolicy policy = RARITY_POLICIES.get(declaredRarity);
        if (policy == null) {
            policy = UNKNOWN_RARITY_POLICY;
            signals.add("native declared rarity " + declaredRarity
                    + "; unrecognized rarity premium semantics; neutral multiplier=1.0 and pre-recipe policy floor=1");
        } else if (!declaredRarity.equals(Rarity.COMMON.name())) {
            signals.add("native declared rarity " + declaredRarity
                    + "; pre-recipe policy floor=" + policy.minimum());
        }
        return Math.min(9223372036854L, Math.max(policy.minimum(), Math.round(base * policy.multiplier())));
    }

    /**
     * Weights for the same category add up; a nugget that is also a crop ends with a gathering
     * weight of 3 + 2 = 5.
     */
    private static void vote(Map<String, Double> route, String category, double weight) {
        route.merge("essence_ascendance:" + category, weight, Double::sum);
    }


    record Intrinsic(SimpleValuationSolver.Seed seed, List<String> signals) {
    }

    /**
     * Resets every piece of shared state, closes the held snapshot and also clears
     * ValuationGenerationInputs, so the next call captures and indexes from scratch.
     */
    public static void clear() {
        synchronized (INDEX_LOCK) {
            indexedServer = null;
            index = null;
            cachedResults = null;
            byId = Map.of();
            if (generationData != null) {
                generationData.close();
            }
            generationData = null;
            ValuationGenerationInputs.clear();
        }
    }

    /**
     * clear runs first, so indexedServer is null afterwards; the next generationData call then
     * keeps this supplied snapshot as long as requireCurrent accepts the server.
     */
    public static void prepareGeneration(
            BalanceOverrides overrides,
            GenerationDataSnapshot inputs) {
        synchronized (INDEX_LOCK) {
            clear();
            generationData = inputs;
            ValuationGenerationInputs.configure(overrides);
        }
    }

    /**
     * Captures a fresh snapshot when none is held or when the index belongs to another server,
     * clearing the old state first; requireCurrent is checked on every call, including calls that
     * reuse the snapshot.
     */
    static GenerationDataSnapshot generationData(MinecraftServer server) {
        synchronized (INDEX_LOCK) {
            if (generationData == null
                    || indexedServer != null && indexedServer != server) {
                clear();
                generationData = GenerationDataSnapshot.capture(server);
            }
            generationData.requireCurrent(server);
            return generationData;
        }
    }

    static ProceduralValuationIndex generationIndex(MinecraftServer server) {
        synchronized (INDEX_LOCK) {
            return ensureIndex(server);
        }
    }

    /**
     * Callers must already hold INDEX_LOCK. A new index is built when none exists or the server
     * differs, and building one invalidates the cached results and id map.
     */
    private static ProceduralValuationIndex ensureIndex(MinecraftServer server) {
        if (index != null && indexedServer == server) {
            generationData.requireCurrent(server);
            return index;
        }
        index = ProceduralValuationIndex.build(server, generationData(server));
        indexedServer = server;
        cachedResults = null;
        byId = Map.of();
        BalancePerformance.increment("valuation_index_builds");
        return index;
    }

    /**
     * Drops the index and cached results but keeps the snapshot, then builds a new index through
     * summary and reports its counts.
     */
    public static IndexSummary rebuild(MinecraftServer server) {
        synchronized (INDEX_LOCK) {
            index = null;
            cachedResults = null;
            return summary(server);
        }
    }

    public static IndexSummary summary(MinecraftServer server) {
        synchronized (INDEX_LOCK) {
            ProceduralValuationIndex.Summary s = ensureIndex(server).summary();
            return new IndexSummary(
                    s.recipeCount(), s.skippedRecipeCount(), s.outputItemCount(), s.ingredientLinkCount());
        }
    }

    public record IndexSummary(
            int recipeCount, int skippedRecipeCount, int outputItemCount, int ingredientLinkCount) {
    }
}
