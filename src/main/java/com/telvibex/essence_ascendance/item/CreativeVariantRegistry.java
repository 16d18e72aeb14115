package com.telvibex.essence_ascendance.item;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Extra creative tab entries: stacks of one item that differ only in their data (tiers, hosts),
 * listed per tab. The revision rises with every added variant source, so catalogs that group the
 * variant items know when to reload them.
 */
public final class CreativeVariantRegistry {
    private record Variants(Item item, Supplier<List<ItemStack>> stacks) {}

    private static final Map<ResourceKey<CreativeModeTab>, List<Variants>> BY_TAB = new LinkedHashMap<>();
    private static long revision;

    private CreativeVariantRegistry() {}

    public static synchronized void register(
            ResourceKey<CreativeModeTab> tab, Item item, Supplier<List<ItemStack>> stacks) {
        BY_TAB.computeIfAbsent(tab, key -> new ArrayList<>()).add(new Variants(item, stacks));
        revision++;
    }

    public static synchronized Set<ResourceKey<CreativeModeTab>> tabs() {
        return Set.copyOf(BY_TAB.keySet());
    }

    public static void append(ResourceKey<CreativeModeTab> tab, CreativeModeTab.Output output) {
        final List<Variants> variants;
        synchronized (CreativeVariantRegistry.class) {
            variants = List.copyOf(BY_TAB.getOrDefault(tab, List.of()));
        }
        // The stacks are built when the tab is, so they reflect the content registered by then.
        for (Variants entry : variants) {
            entry.stacks().get().forEach(output::accept);
        }
    }

    public static synchronized Set<Item> variantItems() {
        Set<Item> items = new LinkedHashSet<>();
        BY_TAB.values().forEach(list -> list.forEach(entry -> items.add(entry.item())));
        return items;
    }

    public static synchronized long revision() {
        return revision;
    }
}
