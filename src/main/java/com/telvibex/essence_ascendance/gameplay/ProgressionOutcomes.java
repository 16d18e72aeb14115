package com.telvibex.essence_ascendance.gameplay;

import com.telvibex.essence_ascendance.EssenceAscendance;

import java.util.Objects;
import java.util.function.BiConsumer;

import net.minecraft.server.MinecraftServer;

/** Delivery point for committed progression outcomes. It accepts at most one consumer and only
 * publishes on the server thread. */
public final class ProgressionOutcomes {
    private static BiConsumer<MinecraftServer, ProgressionOutcome> listener;
    private ProgressionOutcomes() {}

    public static void register(BiConsumer<MinecraftServer, ProgressionOutcome> consumer) {
        // Registration happens only once. A second call throws and keeps the first consumer, and a
        // null consumer throws while leaving the slot empty.
        if (listener != null) throw new IllegalStateException("Progression consumer already registered");
        listener = Objects.requireNonNull(consumer);
    }

    public static void publish(MinecraftServer server, ProgressionOutcome outcome) {
        Objects.requireNonNull(server); Objects.requireNonNull(outcome);
        // The thread check runs before the listener check, so a call off the server thread throws
        // even when no consumer is registered.
        if (!server.isSameThread()) throw new IllegalStateException("Progression outcomes require the server thread");
        // With no consumer registered, outcomes are silently dropped.
        if (listener == null) return;
        try { listener.accept(server, outcome); }
        catch (RuntimeException failure) {
            // The outcome has already committed; a failing consumer is logged and never propagates to the caller.
            EssenceAscendance.LOGGER.error("Committed progression outcome delivery failed: {}", outcome.actionId(), failure);
        }
    }
}
