// Stand-in for Minecraft's net.minecraft.server.level.WorldGenRegion: the chunks of a server level open to world generation.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;

public class WorldGenRegion implements WorldGenLevel {
    private final ServerLevel level;

    public WorldGenRegion(ServerLevel level) {
        this.level = level;
    }

    public ServerLevel getLevel() {
        return level;
    }

    /**
     * Every chunk counts as present here, unlike the game's region, which holds a limited area.
     */
    public boolean hasChunk(int chunkX, int chunkZ) {
        return true;
    }

    public BlockState getBlockState(BlockPos pos) {
        return level.getBlockState(pos);
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursion) {
        return level.setBlock(pos, state, flags);
    }
}
