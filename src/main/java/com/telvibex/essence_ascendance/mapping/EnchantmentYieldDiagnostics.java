/*
 * Runs a server-side self-check of enchanted dissolution and writes a JSON receipt of it. A blank
 * enchanted book fixes the lower bound (its resolved total) and the upper bound (its base total).
 * It then checks sample books, a mixed book, an enchanted sword and every registered enchantment
 * at every level. Yields must stay within those bounds, not exceed twice the previous level, and
 * come from recognized effects. Results and failures are saved to the config directory and
 * summarized to the command source, and the return value reports pass or fail.
 */
package com.telvibex.essence_ascendance.mapping;

import com.google.gson.JsonObject;
import com.telvibex.essence_ascendance.balance.engine.EnchantmentSemantics;
import com.telvibex.essence_ascendance.balance.generated.BalanceDocument;
import com.telvibex.essence_ascendance.essence.EssenceDefinition;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/** Runs and records the expected-yield cases for enchanted dissolution. */
public final class EnchantmentYieldDiagnostics {
    private EnchantmentYieldDiagnostics() {
    }

    public static int run(CommandSourceStack source) {
        // Throws if the server has no enchantment registry, so the command fails before any report
        // is built.
        Registry<Enchantment> registry = source.getServer().registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        JsonObject report = new JsonObject();
        report.addProperty("policy", EnchantedStackYields.POLICY);
        report.addProperty("generation", ItemEssenceMappingRegistry.generation());
        report.addProperty("halfSaturation", EnchantedStackYields.HALF_SATURATION);
        JsonObject cases = new JsonObject();
        // Upper bound: the enchanted book's base yield before any enchantment handling.
        long cap = total(ItemEssenceMappingRegistry.resolveBaseDissolution(new ItemStack(Items.ENCHANTED_BOOK)));
        // Lower bound: what a book with no stored enchantments actually resolves to.
        long carrier = total(ItemEssenceMappingRegistry.resolveDissolution(new ItemStack(Items.ENCHANTED_BOOK)));
        cases.add("blank", receipt(new ItemStack(Items.ENCHANTED_BOOK)));
        List<String> failures = new ArrayList<>();
        Map<String, ItemStack> retained = new TreeMap<>();
        // Fixed sample cases; ids absent from the registry are skipped.
        for (String id : List.of("sharpness", "protection", "efficiency", "mending", "unbreaking", "binding_curse")) {
            var holder = registry.get(Identifier.withDefaultNamespace(id));
            if (holder.isEmpty()) continue;
            for (int level : List.of(1, 2, 5)) {
                // Levels above an enchantment's maximum are skipped, so e.g. mending is only
                // checked at level 1.
                if (level > holder.get().value().getMaxLevel()) continue;
                ItemStack stack = book(Map.of(holder.get(), level));
                retained.put(id + "/" + level, stack);
                cases.add(id + "/" + level, receipt(stack));
                long value = total(ItemEssenceMappingRegistry.resolveDissolution(stack));
                if (value < carrier || value > cap) failures.add(id + " level " + level + " outside generated budget");
                if (level > 1) {
                    ItemStack previous = book(Map.of(holder.get(), level - 1));
                    // Two books of level n-1 combine into level n, so one level-n book may not be
                    // worth more than twice a level n-1 book.
                    if (value > 2L * total(ItemEssenceMappingRegistry.resolveDissolution(previous))) {
                        failures.add(id + " level " + level + " exceeds equal-level anvil inputs");
                    }
                }
            }
        }
        var sharpness = registry.get(Identifier.withDefaultNamespace("sharpness"));
        var protection = registry.get(Identifier.withDefaultNamespace("protection"));
        if (sharpness.isPresent() && protection.isPresent()) {
            ItemStack mixed = book(Map.of(sharpness.get(), 1, protection.get(), 1));
            cases.add("mixed_sharpness_protection", receipt(mixed));
            // A two-enchantment book must not yield more than the two single books it could be
            // combined from.
            long input = total(ItemEssenceMappingRegistry.resolveDissolution(book(Map.of(sharpness.get(), 1))))
                    + total(ItemEssenceMappingRegistry.resolveDissolution(book(Map.of(protection.get(), 1))));
            if (total(ItemEssenceMappingRegistry.resolveDissolution(mixed)) > input) {
                failures.add("Mixed book exceeds its two inputs");
            }
            ItemStack sword = new ItemStack(Items.IRON_SWORD);
            sword.enchant(sharpness.get(), 1);
            cases.add("applied_iron_sword", receipt(sword));
            // Enchanting equipment only redistributes the item's yield, so the sword's total must
            // equal the plain sword's.
            if (total(ItemEssenceMappingRegistry.resolveDissolution(sword))
                    != total(ItemEssenceMappingRegistry.resolveDissolution(new ItemStack(Items.IRON_SWORD)))) {
                failures.add("Equipment enchantment changes conserved material total");
            }
        }
        JsonObject coverage = new JsonObject();
        List<String> unsupported = new ArrayList<>();
        List<String> decreasing = new ArrayList<>();
        List<String> lateOnsetPositive = new ArrayList<>();
        // Sorting by id keeps the coverage section in a stable order.
        registry.listElements().sorted(Comparator.comparing(holder -> holder.key().identifier())).forEach(holder -> {
            JsonObject levels = new JsonObject();
            // -1 marks the first level, which has no previous value to compare against.
            long previous = -1L;
            boolean recognizedPositive = false;
            // Levels above 255 are not checked even if the definition allows them.
            for (int level = 1; level <= Math.min(255, holder.value().getMaxLevel()); level++) {
                ItemStack stack = book(Map.of(holder, level));
                levels.add(Integer.toString(level), receipt(stack));
                long value = total(ItemEssenceMappingRegistry.resolveDissolution(stack));
                String identity = holder.key().identifier() + "/" + level;
                if (EnchantmentSemantics.analyze(holder, level).strength() > 0.0) {
                    // An enchantment whose first positive strength appears only above level 1 is
                    // listed as late-onset.
                    if (!recognizedPositive && level > 1) {
                        lateOnsetPositive.add(identity);
                        long unit = 1_000_000L;
                        // This counts as a failure only when the blank book funds at least one
                        // unit of carrier and one unit of headroom, yet the yield stays at the
                        // carrier.
                        if (carrier >= unit && cap - carrier >= unit && value <= carrier) {
                            failures.add(identity + " has recognized later-onset effects but no funded positive premium");
                        }
                    }
                    recognizedPositive = true;
                }
                if (value < carrier || value > cap) failures.add(identity + " outside generated component bounds");
                if (previous >= 0L && value > 2L * previous) failures.add(identity + " exceeds equal-level anvil input budget");
                // A drop between levels is listed for inspection but does not fail the run.
                if (previous >= 0L && value < previous) {
                    decreasing.add(identity + " decreased; inspect effective level curve/condition/effort");
                }
                previous = value;
            }
            coverage.add(holder.key().identifier().toString(), levels);
            // Curses are allowed to have no positive effect; other never-positive definitions are
            // listed as unsupported.
            if (!recognizedPositive && !holder.is(EnchantmentTags.CURSE)) {
                unsupported.add(holder.key().identifier().toString());
            }
        });
        if (sharpness.isPresent()) {
            var holder = sharpness.get();
            long first = total(ItemEssenceMappingRegistry.resolveDissolution(book(Map.of(holder, 1))));
            long second = total(ItemEssenceMappingRegistry.resolveDissolution(book(Map.of(holder, 2))));
            if (cap - carrier >= 20_000_000L
                    && EnchantmentSemantics.analyze(holder, 2).strength() > EnchantmentSemantics.analyze(holder, 1).strength()
                    && second <= first) {
                failures.add("Sharpness II failed to exceed I with sufficient native budget");
            }
            // Levels 6 and 10 exceed sharpness's normal maximum, checking stored levels beyond the
            // table against the same bounds and the level n-1 bound.
            for (int level : List.of(6, 10)) {
                ItemStack stack = book(Map.of(holder, level));
                cases.add("sharpness/" + level + "_actual_stored", receipt(stack));
                long value = total(ItemEssenceMappingRegistry.resolveDissolution(stack));
                long prior = total(ItemEssenceMappingRegistry.resolveDissolution(book(Map.of(holder, level - 1))));
                if (value < carrier || value > cap || value > 2L * prior) failures.add("Sharpness actual stored level " + level + " violates budget/merge bound");
            }
        }
        report.add("registryCoverage", coverage);
        report.add("decreasingEffectiveLevels", BalanceDocument.GSON.toJsonTree(decreasing));
        report.add("lateOnsetPositiveDefinitions", BalanceDocument.GSON.toJsonTree(lateOnsetPositive));
        report.add("unsupportedPositiveDefinitions", BalanceDocument.GSON.toJsonTree(unsupported));
        // Only unsupported definitions in the minecraft namespace fail the run; other namespaces
        // are just reported.
        unsupported.stream().filter(identity -> identity.startsWith("minecraft:"))
                .forEach(identity -> failures.add("Standard native positive definition has no admitted effect/equipment semantics: " + identity));
        report.addProperty("registryEnchantments", coverage.size());
        if (!ItemEssenceMappingRegistry.lastReload().successful()) failures.add("No validated generated mapping is installed");
        report.add("cases", cases);
        report.add("failures", BalanceDocument.GSON.toJsonTree(failures));
        report.addProperty("passed", failures.isEmpty());
        // The failures list was already serialized above, so a write error added here appears only
        // in the chat message, not in the file.
        try {
            Path path = ItemEssenceMappingManager.configDirectory().resolve("diagnostics/enchantment_yields.json");
            Files.createDirectories(path.getParent());
            Files.writeString(path, BalanceDocument.GSON.toJson(report));
        } catch (IOException error) {
            failures.add("Cannot write receipt: " + error.getMessage());
        }
        source.sendSuccess(() -> Component.literal("Enchantment yield diagnostics: " + (failures.isEmpty() ? "PASS" : "FAIL")
                        + "; " + cases.size() + " cases; " + coverage.size() + " registry definitions; "
                        + unsupported.size() + " unsupported positive definitions; " + failures),
                false);
        // 1 on pass and 0 on any failure becomes the command's result.
        return failures.isEmpty() ? 1 : 0;
    }

    /**
     * Records the resolved micro-yields per essence and the semantic analysis of each enchantment,
     * reading stored enchantments for books and applied ones otherwise.
     */
    private static JsonObject receipt(ItemStack stack) {
        JsonObject result = new JsonObject();
        Map<String, Long> outputs = new TreeMap<>();
        ItemEssenceMappingRegistry.resolveDissolution(stack).forEach((essence, value) -> outputs.put(essence.id().toString(), value));
        result.add("microYields", BalanceDocument.GSON.toJsonTree(outputs));
        JsonObject effects = new JsonObject();
        ItemEnchantments enchantments = stack.getOrDefault(stack.is(Items.ENCHANTED_BOOK)
                ? DataComponents.STORED_ENCHANTMENTS
                : DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        enchantments.entrySet().forEach(entry -> effects.add(entry.getKey().unwrapKey().map(key -> key.identifier().toString()).orElse("unregistered"),
                BalanceDocument.GSON.toJsonTree(EnchantmentSemantics.analyze(entry.getKey(), entry.getIntValue()))));
        result.add("effects", effects);
        return result;
    }

    /**
     * Builds an enchanted book whose stored enchantments are exactly the given
     * enchantment-to-level pairs.
     */
    public static ItemStack book(Map<? extends Holder<Enchantment>, Integer> contents) {
        ItemStack stack = new ItemStack(Items.ENCHANTED_BOOK);
        ItemEnchantments.Mutable enchantments =
                new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        contents.forEach(enchantments::set);
        stack.set(DataComponents.STORED_ENCHANTMENTS, enchantments.toImmutable());
        return stack;
    }

    /**
     * Sums micro-yields, throwing ArithmeticException on overflow instead of wrapping.
     */
    private static long total(Map<EssenceDefinition, Long> values) {
        long total = 0L;
        for (long value : values.values()) total = Math.addExact(total, value);
        return total;
    }
}
