/*
 * Tests the recipe-driven valuation engine on items in a valuation_test namespace and on a started
 * host. The first test indexes two nine-to-one shaped recipes, plus a shapeless recipe from an
 * excluded item, then prepares generation from a snapshot of the server. It checks the value
 * ratios, the index summary and the excluded item's status, then installs all evaluated values as
 * crucible mappings. It clears the engine and the registry at the end so the installed state does
 * not carry over. The other two tests start a host and inspect the installed mappings and the
 * payload sent to a joining player.
 */
package com.telvibex.essence_ascendance.valuation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvibex.essence_ascendance.balance.config.BalanceOverrides;
import com.telvibex.essence_ascendance.essence.EssenceDefinition;
import com.telvibex.essence_ascendance.essence.EssenceTypes;
import com.telvibex.essence_ascendance.mapping.ItemEssenceMappingRegistry;
import com.telvibex.essence_ascendance.network.ItemEssenceTooltipPayload;

import dev.architectury.networking.NetworkManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;

import org.junit.jupiter.api.Test;

class ProceduralValuationEngineTest {
    /**
     * These four items are registered in the global item registry once, when the class loads, and
     * stay there for every test in this class.
     */
    private static final Item NUGGET = item("nugget"), INGOT = item("ingot"), BLOCK = item("block"), LONE = item("lone");

    private static Item item(String name) {
        // Registers a plain item under valuation_test:<name>.
        return Registry.register(BuiltInRegistries.ITEM, Identifier.fromNamespaceAndPath("valuation_test", name), new Item(new Item.Properties()));
    }

    /**
     * A shaped recipe of nine copies of from yielding one to, keyed by the output's item id so
     * each pair gets a distinct recipe key.
     */
    private static RecipeHolder<?> nine(Item from, Item to) {
        return new RecipeHolder<>(ResourceKey.create(Registries.RECIPE, BuiltInRegistries.ITEM.getKey(to)),
                new ShapedRecipe(Collections.nCopies(9, Ingredient.of(from)), new ItemStack(to)));
    }

    private static long amount(MinecraftServer server, Item item) {
        return ProceduralValuationEngine.evaluate(server, new ItemStack(item)).amount();
    }

    @Test
    void recipesSetTheRatiosAndTheCrucibleReadsTheMappedYield() {
        MinecraftServer server = new MinecraftServer();
        server.getRecipeManager().replaceRecipes(List.of(nine(NUGGET, INGOT), nine(INGOT, BLOCK),
                // A recipe naming an excluded item is dropped from the index.
                new RecipeHolder<>(ResourceKey.create(Registries.RECIPE, Identifier.parse("valuation_test:lone_back")),
                        new ShapelessRecipe(List.of(Ingredient.of(LONE)), new ItemStack(NUGGET)))));
        // valuation_test:lone is named as an explicit exclusion; no value overrides are given.
        ProceduralValuationEngine.prepareGeneration(new BalanceOverrides(Map.of(), Set.of("valuation_test:lone")),
                GenerationDataSnapshot.capture(server));
        long nugget = amount(server, NUGGET);
        assertTrue(nugget > 0);
        // Each nine-to-one step multiplies the value by 9: ingot = 9 × nugget, and block = 9 × 9 =
        // 81 × nugget.
        assertEquals(9 * nugget, amount(server, INGOT));
        assertEquals(81 * nugget, amount(server, BLOCK));
        assertEquals(new ProceduralValuationEngine.IndexSummary(2, 1, 2, 18), ProceduralValuationEngine.summary(server));
        // No recipe and no estimate: no value, and nothing for the crucible.
        ProceduralValuationResult lone = ProceduralValuationEngine.evaluate(server, new ItemStack(LONE));
        assertEquals(0L, lone.amount());
        assertEquals("EXCLUDED_BY_EXPLICIT_OVERRIDE", lone.status());

        ItemEssenceMappingRegistry.install(ProceduralValuationEngine.evaluateAll(server));
        // The stack holds five ingots, yet the expected yield is one ingot's amount times
        // 1_000_000, all as utility essence.
        assertEquals(Map.of(EssenceTypes.UTILITY, 9 * nugget * 1_000_000L),
                ItemEssenceMappingRegistry.resolveDissolution(new ItemStack(INGOT, 5)));
        // The excluded item has no mapping, so it dissolves into nothing.
        assertEquals(Map.of(), ItemEssenceMappingRegistry.resolveDissolution(new ItemStack(LONE)));
        // Resets both global states so the following tests start without these mappings.
        ProceduralValuationEngine.clear();
        ItemEssenceMappingRegistry.clear();
    }

    @Test
    void aJoiningPlayerIsSentTheInstalledMappings() throws Exception {
        Main host = Main.start(false, new PrintStream(new ByteArrayOutputStream(), true));
        ServerPlayer player = host.join("Valuer");
        // The first ItemEssenceTooltipPayload in the player's inbox is used; if none was sent,
        // orElseThrow fails the test.
        ItemEssenceTooltipPayload sent = NetworkManager.inbox(player).stream().filter(ItemEssenceTooltipPayload.class::isInstance)
                .map(ItemEssenceTooltipPayload.class::cast).findFirst().orElseThrow();
        Map<EssenceDefinition, Long> ingot = ItemEssenceMappingRegistry.resolveDissolution(new ItemStack(INGOT));
        // The payload keys yields by item id and then by essence id, and its ingot entry must
        // equal the registry's utility yield.
        assertEquals(ingot.get(EssenceTypes.UTILITY), sent.yields().get(BuiltInRegistries.ITEM.getKey(INGOT)).get(EssenceTypes.UTILITY.id()));
        // The payload must hold exactly one entry per installed mapping.
        assertEquals(ItemEssenceMappingRegistry.mappings().size(), sent.yields().size());
    }

    @Test
    void theGamesItemsDissolveIntoEveryEssence() throws Exception {
        Main.start(false, new PrintStream(new ByteArrayOutputStream(), true));
        // After a normal start, every essence in EssenceTypes.ORDERED must appear in at least one
        // item's yields.
        assertEquals(Set.copyOf(EssenceTypes.ORDERED), ItemEssenceMappingRegistry.mappings().values().stream()
                .flatMap(yields -> yields.keySet().stream()).collect(Collectors.toSet()));
    }
}
