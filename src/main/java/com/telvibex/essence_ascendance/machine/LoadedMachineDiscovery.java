/*
 * Scans the chunks overlapping a square of the rounded-up range around origin, and keeps block
 * entities of the requested type whose squared block distance from origin is within range squared.
 */
package com.telvibex.essence_ascendance.machine;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

/** Finds loaded block entities of a given type around an origin without forcing chunks to load. */
public final class LoadedMachineDiscovery {
    private LoadedMachineDiscovery() {}

    public static <T extends BlockEntity> List<T> within(ServerLevel level, BlockPos origin,
            double range, Class<T> type) {
        List<T> result = new ArrayList<>();
        int radius = (int) Math.ceil(range);
        // Subtraction binds before the shift, so each bound is a block coordinate divided by 16
        // and rounded down. For example, x -3 with radius 2 gives -5 >> 4 = -1.
        for (int chunkX = origin.getX() - radius >> 4; chunkX <= origin.getX() + radius >> 4; chunkX++) {
            for (int chunkZ = origin.getZ() - radius >> 4; chunkZ <= origin.getZ() + radius >> 4; chunkZ++) {
                // Passing false gives null for chunks not already at full status, so unloaded
                // chunks are skipped rather than loaded.
                if (!(level.getChunk(chunkX, chunkZ, ChunkStatus.FULL, false) instanceof LevelChunk chunk)) continue;
                for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
                    if (!blockEntity.isRemoved() && type.isInstance(blockEntity)
                            && origin.distSqr(blockEntity.getBlockPos()) <= range * range) {
                        result.add(type.cast(blockEntity));
                    }
                }
            }
        }
        return result;
    }
}
