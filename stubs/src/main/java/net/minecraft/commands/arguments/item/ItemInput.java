// Stand-in for Minecraft's net.minecraft.commands.arguments.item.ItemInput: a parsed item argument; named only in a mixin signature.
package net.minecraft.commands.arguments.item;

public class ItemInput {
}
