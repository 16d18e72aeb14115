// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunk: a loaded chunk of a level (a mixin names it when the level unloads it).
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

public class LevelChunk {
    private final ChunkPos pos;

    public LevelChunk(ChunkPos pos) {
        this.pos = pos;
    }

    public ChunkPos getPos() {
        return pos;
    }

    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    /** The block entities in this chunk, by position. */
    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return blockEntities;
    }
}
