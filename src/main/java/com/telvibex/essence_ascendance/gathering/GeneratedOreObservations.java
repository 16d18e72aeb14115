/*
 * Remembers, per server, which ore states world generation wrote at which positions and what they
 * replaced, so callers can ask whether an ore is generated. Entries are grouped by dimension and
 * chunk, with at most 256 chunks and 1024 ores per chunk. A chunk is dropped after 30 minutes
 * without access or when it unloads. A single position is forgotten when it is mutated or
 * overwritten by a non-ore write.
 */
package com.telvibex.essence_ascendance.gathering;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;

public final class GeneratedOreObservations {
    public static final int MAX_CHUNKS = 256;
    public static final int MAX_ORES_PER_CHUNK = 1024;
    public static final long EXPIRY_NANOS = TimeUnit.MINUTES.toNanos(30);

    /**
     * Keyed weakly by server, so a stopped server's data does not hold the server in memory. clear
     * drops it explicitly.
     */
    private static final Map<MinecraftServer, Window> SERVERS = new WeakHashMap<>();

    private GeneratedOreObservations() {
    }

    private static synchronized Window window(MinecraftServer server) {
        return SERVERS.computeIfAbsent(server, ignored -> new Window());
    }

    /** Records a generation write of the state over the replaced one. */
    public static void generated(MinecraftServer server, String dimension, BlockPos position, BlockState state,
            BlockState replaced) {
        Window proof = window(server);
        synchronized (proof) {
            proof.written(dimension, position, state, replaced, NaturalOreDropService.isOreType(state), System.nanoTime());
        }
    }

    public static boolean matches(MinecraftServer server, String dimension, BlockPos position, BlockState state) {
        return replaced(server, dimension, position, state) != null;
    }

    /** The state generation replaced with this ore at the position, or null when it wrote no such ore there. */
    public static BlockState replaced(MinecraftServer server, String dimension, BlockPos position, BlockState state) {
        if (!NaturalOreDropService.isOreType(state)) {
            return null;
        }
        Window proof = window(server);
        synchronized (proof) {
            return proof.replaced(dimension, position, state, System.nanoTime());
        }
    }

    public static void mutation(MinecraftServer server, String dimension, BlockPos position) {
        window(server).mutation(dimension, position);
    }

    public static void unloaded(MinecraftServer server, String dimension, ChunkPos chunk) {
        window(server).unloaded(dimension, chunkAddress(chunk.getMinBlockX() >> 4, chunk.getMinBlockZ() >> 4));
    }

    public static synchronized void clear(MinecraftServer server) {
        SERVERS.remove(server);
    }

    /**
     * Packs chunk x into the low 32 bits and z into the high 32 bits. The mask stops a negative x
     * from sign-extending over z, so x=-1 and z=2 give 0x00000002_FFFFFFFF.
     */
    static long chunkAddress(int x, int z) {
        return (x & 0xffff_ffffL) | ((z & 0xffff_ffffL) << 32);
    }

    static final class Window {
        private record ChunkKey(String dimension, long chunk) {
        }

        private record Ore(BlockState state, BlockState replaced) {
        }

        private static final class ChunkProof {
            final Map<Long, Ore> ores = new HashMap<>();
            long touched;

            ChunkProof(long now) {
                touched = now;
            }
        }

        /**
         * Access order puts the least recently used chunk first, which is what gets evicted at the
         * 256-chunk cap.
         */
        private final LinkedHashMap<ChunkKey, ChunkProof> chunks = new LinkedHashMap<>(16, .75f, true);
        private long nextSweep = Long.MIN_VALUE;

        synchronized void written(String dimension, BlockPos position, BlockState state, BlockState replaced, boolean ore,
                long now) {
            expire(now);
            ChunkKey key = key(dimension, position);
            ChunkProof chunk = chunks.get(key);
            // A stale chunk is discarded before use, so old ores never carry over into a fresh
            // record.
            if (chunk != null && expired(chunk, now)) {
                chunks.remove(key);
                chunk = null;
            }
            // A non-ore write erases any ore recorded at that position and never creates a chunk
            // entry.
            if (!ore) {
                if (chunk != null) {
                    chunk.ores.remove(position.asLong());
                }
                return;
            }
            if (chunk == null) {
                if (chunks.size() >= MAX_CHUNKS) {
                    chunks.remove(chunks.keySet().iterator().next());
                }
                chunk = new ChunkProof(now);
                chunks.put(key, chunk);
            }
            chunk.touched = now;
            // A full chunk still updates positions it already holds, but ignores new ones.
            if (chunk.ores.containsKey(position.asLong()) || chunk.ores.size() < MAX_ORES_PER_CHUNK) {
                chunk.ores.put(position.asLong(), new Ore(state, replaced));
            }
        }

        synchronized BlockState replaced(String dimension, BlockPos position, BlockState state, long now) {
            expire(now);
            ChunkProof chunk = chunks.get(key(dimension, position));
            if (chunk == null) {
                return null;
            }
            if (expired(chunk, now)) {
                chunks.remove(key(dimension, position));
                return null;
            }
            chunk.touched = now;
            Ore ore = chunk.ores.get(position.asLong());
            // The state must be the same instance that was written, not just an equal one.
            return ore != null && ore.state() == state ? ore.replaced() : null;
        }

        synchronized void mutation(String dimension, BlockPos position) {
            ChunkProof chunk = chunks.get(key(dimension, position));
            if (chunk != null) {
                chunk.ores.remove(position.asLong());
            }
        }

        synchronized void unloaded(String dimension, long chunk) {
            chunks.remove(new ChunkKey(dimension, chunk));
        }

        synchronized int chunks() {
            return chunks.size();
        }

        synchronized int ores() {
            return chunks.values().stream().mapToInt(chunk -> chunk.ores.size()).sum();
        }

        private static ChunkKey key(String dimension, BlockPos position) {
            return new ChunkKey(dimension, chunkAddress(position.getX() >> 4, position.getZ() >> 4));
        }

        private static boolean expired(ChunkProof chunk, long now) {
            // A timestamp ahead of now also counts as expired.
            return now < chunk.touched || now - chunk.touched >= EXPIRY_NANOS;
        }

        private void expire(long now) {
            // A full sweep runs at most once a minute, and the first call always sweeps.
            if (nextSweep != Long.MIN_VALUE && now < nextSweep) {
                return;
            }
            chunks.values().removeIf(chunk -> expired(chunk, now));
            nextSweep = now + TimeUnit.MINUTES.toNanos(1);
        }
    }
}
