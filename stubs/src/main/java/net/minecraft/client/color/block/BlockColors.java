// Stand-in for Minecraft's net.minecraft.client.color.block.BlockColors: the tint sources registered per block, one per tint layer.
package net.minecraft.client.color.block;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.level.block.Block;

public class BlockColors {
    private final Map<Block, List<BlockTintSource>> sources = new HashMap<>();

    public void register(List<BlockTintSource> layers, Block... blocks) {
        for (Block block : blocks) sources.put(block, List.copyOf(layers));
    }

}
