/*
 * Copies a server's registered items, its c-namespace item tags resolved to sorted lists of item
 * ids, and its recipes into immutable collections at construction. The production graph is built
 * lazily on the first request, from this snapshot and the overworld's registry access, and then
 * reused. Package methods are guarded by requireCurrent against the running server, and close only
 * sets a flag that makes that check fail.
 */
package com.telvibex.essence_ascendance.valuation;

import com.telvibex.essence_ascendance.balance.economy.ProductionGraph;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * The generation data one valuation reads, captured from one server: its items, the common ("c")
 * item tags by id, its recipes and, collected once, their production graph. Recipes that expose no
 * static estimate are counted by kind.
 */
public final class GenerationDataSnapshot implements AutoCloseable {
    private final MinecraftServer server;
    private final List<Item> items;
    private final Map<String, List<String>> itemTags;
    private final List<RecipeHolder<?>> recipes;
    /**
     * Counts reports per "kind: reason" text, with keys kept sorted by the TreeMap; two reports
     * with the same kind and reason leave one entry with the count 2.
     */
    private final Map<String, Integer> unsupported = new TreeMap<>();
    private ProductionGraph production;
    private boolean closed;

    private GenerationDataSnapshot(MinecraftServer server) {
        this.server = server;
        List<Item> registered = new ArrayList<>();
        BuiltInRegistries.ITEM.forEach(registered::add);
        this.items = List.copyOf(registered);
        Map<String, List<String>> tags = new TreeMap<>();
        // Each c tag maps to the ids of every captured item in it, sorted, so the same registry
        // always yields the same lists.
        BuiltInRegistries.ITEM.getTagNames()
                .filter(tag -> tag.location().getNamespace().equals("c"))
                .forEach(tag -> tags.put(tag.location().toString(), items.stream()
                        .filter(item -> BuiltInRegistries.ITEM.isInTag(tag, item))
                        .map(item -> BuiltInRegistries.ITEM.getKey(item).toString())
                        .sorted()
                        .toList()));
        this.itemTags = Map.copyOf(tags);
        this.recipes = List.copyOf(server.getRecipeManager().getRecipes());
    }

    public static GenerationDataSnapshot capture(MinecraftServer server) {
        return new GenerationDataSnapshot(server);
    }

    /** Refuses a closed snapshot or one captured from another server. */
    void requireCurrent(MinecraftServer current) {
        // The servers are compared by identity, so a snapshot kept across a server restart fails
        // this check even if the new server holds the same data.
        if (closed || current != server) {
            throw new IllegalStateException("Generation data does not belong to this server");
        }
    }

    List<Item> items() {
        return items;
    }

    Map<String, List<String>> itemTags() {
        return itemTags;
    }

    List<RecipeHolder<?>> recipes() {
        return recipes;
    }

    /**
     * Synchronized, so concurrent first callers collect the graph only once.
     */
    synchronized ProductionGraph production() {
        if (production == null) {
            production = EffectiveProduction.collect(this, server.overworld().registryAccess());
        }
        return production;
    }

    synchronized void unsupportedRecipe(String kind, String reason) {
        unsupported.merge(kind + ": " + reason, 1, Integer::sum);
    }

    @Override
    public synchronized void close() {
        closed = true;
    }
}
