// Stand-in for Minecraft's net.minecraft.world.item.enchantment.Enchantment: an enchantment's definition: the items it supports, its costs and its effect components.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.HolderSet;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.world.item.Item;

public final class Enchantment {
    private final HolderSet<Item> supportedItems;
    private final int minCostBase;
    private final int minCostPerLevel;
    private final int anvilCost;
    private final DataComponentMap effects;

    public Enchantment(HolderSet<Item> supportedItems, int minCostBase, int minCostPerLevel, int anvilCost, DataComponentMap effects) {
        this.supportedItems = supportedItems;
        this.minCostBase = minCostBase;
        this.minCostPerLevel = minCostPerLevel;
        this.anvilCost = anvilCost;
        this.effects = effects;
    }

    public HolderSet<Item> getSupportedItems() {
        return supportedItems;
    }

    /** The lowest enchanting cost at a level: the base plus a step for each level above the first. */
    public int getMinCost(int level) {
        return minCostBase + minCostPerLevel * (level - 1);
    }

    public int getAnvilCost() {
        return anvilCost;
    }

    public DataComponentMap effects() {
        return effects;
    }

    /** The host's enchantments are given at level 1 only. */
    public int getMaxLevel() {
        return 1;
    }
}
