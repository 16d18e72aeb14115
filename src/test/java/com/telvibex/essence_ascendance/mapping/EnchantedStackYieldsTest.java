/*
 * Builds enchantments and enchanted books by hand, then checks how the mapping registry splits an
 * enchanted book's value when it is dissolved. The valuation engine must be cleared and then rerun
 * against a fresh server before its results are installed, so that no values left by earlier tests
 * leak in. Both the engine and the registry are cleared again at the end because they are static
 * state shared with other tests.
 */
package com.telvibex.essence_ascendance.mapping;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.telvibex.essence_ascendance.essence.EssenceTypes;
import com.telvibex.essence_ascendance.valuation.ProceduralValuationEngine;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

import org.junit.jupiter.api.Test;

class EnchantedStackYieldsTest {
    /**
     * Wraps a new enchantment in a registry reference under the default namespace and gives it the
     * supplied tag set, so tag checks such as the curse test see exactly those tags. The
     * enchantment's supported items are only the iron sword.
     */
    private static Holder<Enchantment> enchantment(String name, Set<TagKey<Enchantment>> tags) {
        Enchantment value = new Enchantment(HolderSet.direct(List.of(Items.IRON_SWORD.getDefaultInstance().typeHolder())), 1, 10, 0, DataComponentMap.EMPTY);
        return new Holder.Reference<>(ResourceKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace(name)), value, tags);
    }

    /**
     * Puts the single enchantment into STORED_ENCHANTMENTS, the component an enchanted book keeps
     * its enchantments in, on an otherwise plain enchanted book.
     */
    private static ItemStack book(Holder<Enchantment> enchantment, int level) {
        ItemEnchantments.Mutable stored = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        stored.set(enchantment, level);
        ItemStack stack = new ItemStack(Items.ENCHANTED_BOOK);
        stack.set(DataComponents.STORED_ENCHANTMENTS, stored.toImmutable());
        return stack;
    }

    @Test
    void anEnchantedBookYieldsItsPlainBookPlusAnEffectPremiumWithinItsOwnValue() {
        // The swords tag is bound before evaluation, so the iron sword is already a sword when the
        // valuation runs.
        BuiltInRegistries.ITEM.bindTag(ItemTags.SWORDS, List.of(Items.IRON_SWORD));
        ProceduralValuationEngine.clear();
        // Values are installed in millionths: the book's 24 becomes 24_000_000 and the enchanted
        // book's 96 becomes 96_000_000.
        ItemEssenceMappingRegistry.install(ProceduralValuationEngine.evaluateAll(new MinecraftServer()));
        // A book is worth 24, an enchanted book 4 books (96): the plain book is carried, and a
        // level-3 sword enchantment (strength 0.75) takes ceil(72 * 0.75 / 5.75) = 10 as offense.
        assertEquals(Map.of(EssenceTypes.UTILITY, 96_000_000L), ItemEssenceMappingRegistry.resolveBaseDissolution(new ItemStack(Items.ENCHANTED_BOOK)));
        // The 24 utility plus 10 offense comes to 34, which stays within the enchanted book's own
        // 96.
        assertEquals(Map.of(EssenceTypes.UTILITY, 24_000_000L, EssenceTypes.OFFENSE, 10_000_000L),
                ItemEssenceMappingRegistry.resolveDissolution(book(enchantment("keen", Set.of()), 3)));
        // A curse adds nothing: only the plain book is carried.
        assertEquals(Map.of(EssenceTypes.UTILITY, 24_000_000L),
                ItemEssenceMappingRegistry.resolveDissolution(book(enchantment("bane", Set.of(EnchantmentTags.CURSE)), 3)));
        // Both shared registries are cleared so that later tests start without these values.
        ProceduralValuationEngine.clear();
        ItemEssenceMappingRegistry.clear();
    }
}
