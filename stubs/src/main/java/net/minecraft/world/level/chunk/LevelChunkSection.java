// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunkSection: a 16x16x16 block section of a chunk.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final BlockState[] states = new BlockState[4096];

    /** Returns the state that was there before. */
    public BlockState setBlockState(int x, int y, int z, BlockState state, boolean lock) {
        BlockState previous = getBlockState(x, y, z);
        states[(y & 15) << 8 | (z & 15) << 4 | x & 15] = state;
        return previous;
    }

    public BlockState getBlockState(int x, int y, int z) {
        BlockState state = states[(y & 15) << 8 | (z & 15) << 4 | x & 15];
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }
}
