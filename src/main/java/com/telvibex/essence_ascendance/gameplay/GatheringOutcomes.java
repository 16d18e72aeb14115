package com.telvibex.essence_ascendance.gameplay;

import com.telvibex.essence_ascendance.EssenceAscendance;
import com.telvibex.essence_ascendance.attunement.AttunementGameplay;

import java.util.Objects;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Single synchronous publication boundary for gathering progress. */
public final class GatheringOutcomes {
    private static BiConsumer<MinecraftServer, GatheringOutcome> listener;
    /** Separate from the outcome listener; notified of per-player resets. */
    private static BiConsumer<MinecraftServer, UUID> resetListener;

    private GatheringOutcomes() {}

    public static void register(BiConsumer<MinecraftServer, GatheringOutcome> consumer) {
        if (listener != null) throw new IllegalStateException("Gathering consumer already registered");
        listener = Objects.requireNonNull(consumer);
    }

    /** Builds the context of a gathering action by the player, stamped with the Overworld game time. */
    public static GatheringOutcome.Context context(ServerPlayer player, String kind) {
        // The tick comes from the Overworld, not the player's level, so facts from every dimension
        // share one clock.
        return new GatheringOutcome.Context(
                AttunementGameplay.action(kind), player.getUUID(),
                player.level().dimension().identifier().toString(),
                player.level().getServer().overworld().getGameTime());
    }

    /** Registers the single reset consumer. */
    public static void registerReset(BiConsumer<MinecraftServer, UUID> consumer) {
        if (resetListener != null) throw new IllegalStateException("Gathering reset consumer already registered");
        resetListener = Objects.requireNonNull(consumer);
    }

    /**
     * No eligibility check applies; with no reset consumer the call does nothing, and consumer
     * exceptions propagate to the caller.
     */
    public static void reset(ServerPlayer player) {
        if (resetListener != null) resetListener.accept(player.level().getServer(), player.getUUID());
    }

    /**
     * Publishes a fact only for an eligible player who is its actor. Listener failures are logged.
     */
    public static void publish(ServerPlayer player, GatheringOutcome fact) {
        // The reader may assume only eligibility and actor are checked here. Facts naming another
        // player are dropped silently, and the call does not itself require the server thread.
        if (!AttunementGameplay.eligible(player)
                || !fact.context().actor().equals(player.getUUID())) return;
        if (listener != null) {
            try {
                listener.accept(player.level().getServer(), fact);
            } catch (RuntimeException failure) {
                EssenceAscendance.LOGGER.error("Gathering outcome delivery failed", failure);
            }
        }
    }
}
