// Stand-in for Minecraft's net.minecraft.world.item.enchantment.Enchantment: a registered enchantment.
package net.minecraft.world.item.enchantment;

public class Enchantment {
}
