/*
 * Delivers committed machine facts synchronously to the one consumer passed to register. publish
 * requires the server thread and throws on any other thread. With no consumer it returns and the
 * fact is lost.
 */
package com.telvibex.essence_ascendance.gameplay;

import com.telvibex.essence_ascendance.EssenceAscendance;

import java.util.Objects;
import java.util.function.BiConsumer;

import net.minecraft.server.MinecraftServer;

/** Synchronous listener bus for committed machine facts. */
public final class MachineOutcomes {
    private static BiConsumer<MinecraftServer, MachineOutcome> listener;
    private MachineOutcomes() {}

    public static void register(BiConsumer<MinecraftServer, MachineOutcome> consumer) {
        if (listener != null) throw new IllegalStateException("Machine consumer already registered");
        listener = Objects.requireNonNull(consumer);
    }

    public static void publish(MinecraftServer server, MachineOutcome outcome) {
        // Null arguments throw before the thread check runs.
        Objects.requireNonNull(server); Objects.requireNonNull(outcome);
        if (!server.isSameThread())
            throw new IllegalStateException("Machine outcomes require server thread");
        if (listener == null) return;
        try {
            listener.accept(server, outcome);
        } catch (RuntimeException failure) {
            EssenceAscendance.LOGGER.error(
                    "Committed machine outcome delivery failed: {}", outcome.actionId(), failure);
        }
    }
}
