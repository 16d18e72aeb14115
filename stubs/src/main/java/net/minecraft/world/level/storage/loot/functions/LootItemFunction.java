// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.functions.LootItemFunction: a loot item modifier; named only in a mixin signature.
package net.minecraft.world.level.storage.loot.functions;

public interface LootItemFunction {
}
