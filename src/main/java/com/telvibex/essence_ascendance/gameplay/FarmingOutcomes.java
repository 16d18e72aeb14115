package com.telvibex.essence_ascendance.gameplay;

import com.telvibex.essence_ascendance.EssenceAscendance;
import com.telvibex.essence_ascendance.attunement.AttunementGameplay;

import java.util.Objects;
import java.util.function.BiConsumer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Single synchronous publication boundary for farming progress. */
public final class FarmingOutcomes {
    /**
     * One consumer for the whole process; a second register throws.
     */
    private static BiConsumer<MinecraftServer, FarmingOutcome> listener;

    private FarmingOutcomes() {}

    public static void register(BiConsumer<MinecraftServer, FarmingOutcome> consumer) {
        if (listener != null) throw new IllegalStateException("Farming consumer already registered");
        listener = Objects.requireNonNull(consumer);
    }

    /** Builds the context of a farming action by the player, stamped with the Overworld game time. */
    public static FarmingOutcome.Context context(ServerPlayer player, String kind) {
        // The tick comes from the Overworld, not the player's level, so facts from every dimension
        // share one clock.
        return new FarmingOutcome.Context(
                AttunementGameplay.action(kind), player.getUUID(),
                player.level().dimension().identifier().toString(),
                player.level().getServer().overworld().getGameTime());
    }

    /**
     * Publishes a fact on the server thread, only for an eligible player who is its actor.
     * Listener failures are logged.
     */
    public static void publish(ServerPlayer player, FarmingOutcome fact) {
        // Every rejection here is silent: null arguments, off-thread calls, ineligible players and
        // facts naming another actor are dropped without logging.
        if (player == null || fact == null || !player.level().getServer().isSameThread()
                || !AttunementGameplay.eligible(player)
                || !fact.context().actor().equals(player.getUUID())) return;
        // With no consumer registered the fact is dropped.
        if (listener != null) {
            try {
                listener.accept(player.level().getServer(), fact);
            } catch (RuntimeException failure) {
                EssenceAscendance.LOGGER.error("Farming outcome delivery failed", failure);
            }
        }
    }
}
