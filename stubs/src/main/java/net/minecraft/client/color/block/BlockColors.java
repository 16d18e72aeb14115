// Stand-in for Minecraft's net.minecraft.client.color.block.BlockColors: the tint sources registered per block, one per tint layer.
package net.minecraft.client.color.block;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockColors {
    private final Map<Block, List<BlockTintSource>> sources = new HashMap<>();

    public void register(List<BlockTintSource> layers, Block... blocks) {
        for (Block block : blocks) sources.put(block, List.copyOf(layers));
    }

    /** The state's colour on the tint layer, or -1 (untinted) when none is registered. */
    public int getColor(BlockState state, int layer) {
        List<BlockTintSource> layers = sources.get(state.getBlock());
        return layers == null || layer >= layers.size() ? -1 : layers.get(layer).color(state);
    }
}
