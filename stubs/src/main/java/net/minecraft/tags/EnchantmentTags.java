// Stand-in for Minecraft's net.minecraft.tags.EnchantmentTags: the enchantment tags this project names.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.enchantment.Enchantment;

public final class EnchantmentTags {
    public static final TagKey<Enchantment> CURSE = TagKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace("curse"));

    private EnchantmentTags() {}
}
