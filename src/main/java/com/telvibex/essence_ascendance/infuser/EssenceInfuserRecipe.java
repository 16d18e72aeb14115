/*
 * Infuser recipes are read once from every JSON file under data/essence_ascendance/recipe/ whose
 * type is TYPE, then kept as an immutable list. find returns the first recipe in load order whose
 * input item and count the workpiece satisfies. createOutput then builds the result: an essentium
 * output is a grade 0 carrier whose denomination is the first listed essence amount, and any other
 * output is a plain stack.
 */
package com.telvibex.essence_ascendance.infuser;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telvibex.essence_ascendance.essence.EssenceTypes;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * An infusion: inputCount of the input item and an exact amount of each essence give the output.
 * An essentium output is filled with the first essence listed, at that amount.
 */
public record EssenceInfuserRecipe(Identifier id, Item input, int inputCount, Item output, int outputCount,
                                   Map<Identifier, Long> essence) {
    public static final Identifier TYPE = Identifier.fromNamespaceAndPath("essence_ascendance", "essence_infusing");
    /**
     * Null until the first all() call completes; all() reads and writes it only under the class
     * lock.
     */
    private static List<EssenceInfuserRecipe> recipes;

    public record Requirements(Map<Identifier, Long> minimumByEssence) {}

    public boolean matches(EssenceInfuserRecipeContext context) {
        // Only item and count are checked, so an inputCount of 4 matches a workpiece of 6; the
        // recipient and the essence are not consulted.
        return context.workpiece().is(input) && context.workpiece().getCount() >= inputCount;
    }

    public ItemStack createOutput(EssenceInfuserRecipeContext context) {
        // The first entry is the first one written in the JSON, because parse keeps a
        // LinkedHashMap; an empty essence object makes next() throw here.
        Map.Entry<Identifier, Long> first = essence.entrySet().iterator().next();
        // The denomination is the recipe amount, so an amount of 50 in a carrier of scale 9 stores
        // 450; an essence id not in EssenceTypes.ORDERED throws.
        ItemStack stack = output instanceof EssentiumItem ? EssentiumCarrierData.createAtDenomination(output,
                EssenceTypes.ORDERED.stream().filter(type -> type.id().equals(first.getKey())).findFirst().orElseThrow(),
                0, first.getValue()) : new ItemStack(output);
        // Replaces the count of 1 that both branches create.
        stack.setCount(outputCount);
        return stack;
    }

    /**
     * The context is ignored; every call returns the recipe's whole essence map.
     */
    public Requirements essenceRequirements(EssenceInfuserRecipeContext context) {
        return new Requirements(essence);
    }

    public static Optional<EssenceInfuserRecipe> find(EssenceInfuserRecipeContext context) {
        return all().stream().filter(recipe -> recipe.matches(context)).findFirst();
    }

    public static EssenceInfuserRecipe parse(Identifier id, JsonObject json) {
        Map<Identifier, Long> essence = new LinkedHashMap<>();
        json.getAsJsonObject("essence").entrySet().forEach(entry -> essence.put(Identifier.parse(entry.getKey()), entry.getValue().getAsLong()));
        // input_count and count default to 1 when absent.
        return new EssenceInfuserRecipe(id, item(json.get("input").getAsString()),
                json.has("input_count") ? json.get("input_count").getAsInt() : 1, item(json.get("result").getAsString()),
                json.has("count") ? json.get("count").getAsInt() : 1, Collections.unmodifiableMap(essence));
    }

    private static Item item(String id) {
        Identifier key = Identifier.parse(id);
        // Fails on an unknown item rather than falling back to a registry default.
        if (!BuiltInRegistries.ITEM.containsKey(key)) throw new IllegalArgumentException("Unknown item " + id);
        return BuiltInRegistries.ITEM.getValue(key);
    }

    /** The recipes of this type under data/essence_ascendance/recipe/, read once. */
    static synchronized List<EssenceInfuserRecipe> all() {
        if (recipes != null) return recipes;
        List<EssenceInfuserRecipe> found = new ArrayList<>();
        try {
            // Each classpath root that has the directory is scanned, in the order the class loader
            // returns them.
            for (URL url : Collections.list(EssenceInfuserRecipe.class.getClassLoader().getResources("data/essence_ascendance/recipe"))) {
                try (Stream<Path> files = Files.list(Path.of(url.toURI()))) {
                    // Only direct .json children are read; sorting fixes the order within a root,
                    // and that order decides which recipe find picks first.
                    for (Path file : files.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
                        JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                        String name = file.getFileName().toString();
                        // The id is the file name minus ".json", so ember.json becomes
                        // essence_ascendance:ember.
                        if (TYPE.toString().equals(json.get("type").getAsString()))
                            found.add(parse(Identifier.fromNamespaceAndPath("essence_ascendance", name.substring(0, name.length() - 5)), json));
                    }
                }
            }
        } catch (Exception e) {
            // Any read, parse or item error aborts the whole load; recipes stays null, so the next
            // call tries again.
            throw new IllegalStateException("Cannot read infuser recipes", e);
        }
        return recipes = List.copyOf(found);
    }
}
