package com.telvibex.essence_ascendance.audio;

import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Invalidation hook notified when a source block entity changes.  An adapter is installed at runtime; the default
 * does nothing.
 */
public final class AudioSourceBridge {
    /**
     * A single static observer; install replaces it, so only the last adapter is notified.
     */
    private static Consumer<BlockEntity> observer = ignored -> {};

    private AudioSourceBridge() {}

    public static void install(Consumer<BlockEntity> adapter) {
        observer = Objects.requireNonNull(adapter);
    }

    public static void changed(BlockEntity source) { observer.accept(source); }
}
