// Stand-in for Minecraft's net.minecraft.world.item.ToolMaterial: a tool material; the blocks it cannot mine for drops are a block tag.
package net.minecraft.world.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public record ToolMaterial(TagKey<Block> incorrectBlocksForDrops) {
    public static final ToolMaterial WOOD = of("incorrect_for_wooden_tool");
    public static final ToolMaterial NETHERITE = of("incorrect_for_netherite_tool");

    private static ToolMaterial of(String tag) {
        return new ToolMaterial(TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(tag)));
    }
}
