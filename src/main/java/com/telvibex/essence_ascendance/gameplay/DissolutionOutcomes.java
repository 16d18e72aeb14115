/*
 * Delivers each committed dissolution synchronously, on the server thread, to the single consumer
 * passed to register. Until that consumer exists, publish validates its input and returns, so
 * outcomes are dropped rather than queued.
 */
package com.telvibex.essence_ascendance.gameplay;

import com.telvibex.essence_ascendance.EssenceAscendance;

import java.util.Objects;
import java.util.function.BiConsumer;

import net.minecraft.server.MinecraftServer;

/** Synchronous listener bus for committed dissolution facts. */
public final class DissolutionOutcomes {
    private static BiConsumer<MinecraftServer, DissolutionOutcome> listener;
    private DissolutionOutcomes() {}

    public static void register(BiConsumer<MinecraftServer, DissolutionOutcome> consumer) {
        // A second registration throws instead of replacing the first consumer.
        if (listener != null) throw new IllegalStateException("Dissolution consumer already registered");
        listener = Objects.requireNonNull(consumer);
    }

    public static void publish(MinecraftServer server, DissolutionOutcome outcome) {
        Objects.requireNonNull(server);
        Objects.requireNonNull(outcome);
        if (!server.isSameThread())
            throw new IllegalStateException("Dissolution outcomes require the server thread");
        if (listener == null) return;
        try {
            listener.accept(server, outcome);
        } catch (RuntimeException failure) {
            EssenceAscendance.LOGGER.error(
                    "Committed dissolution outcome delivery failed: {}", outcome.actionId(), failure);
        }
    }
}
