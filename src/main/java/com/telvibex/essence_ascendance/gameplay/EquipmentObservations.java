/*
 * Forwards a player's equipment snapshot to one consumer, but only when the snapshot or the
 * player's eligibility differs from the state last recorded for that player. observe captures
 * both, swaps them into a weakly keyed map and delivers on change. refresh drops the record first,
 * so its observe delivers unless the guard returns early.
 */
package com.telvibex.essence_ascendance.gameplay;

import com.telvibex.essence_ascendance.EssenceAscendance;
import com.telvibex.essence_ascendance.attunement.AttunementGameplay;

import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.function.BiConsumer;

import net.minecraft.server.level.ServerPlayer;

/** Deduplicated equipment observation hub with a single consumer. */
public final class EquipmentObservations {
    /**
     * Record equality compares both fields, so an eligibility flip alone triggers delivery.
     */
    private record Observed(EquipmentSnapshot equipment, boolean eligible) {}
    private static final Map<ServerPlayer, Observed> OBSERVED =
            new WeakHashMap<>();
    private static BiConsumer<ServerPlayer, EquipmentSnapshot> listener;

    private EquipmentObservations() {}

    public static void register(BiConsumer<ServerPlayer, EquipmentSnapshot> consumer) {
        if (listener != null) throw new IllegalStateException("Equipment consumer already registered");
        listener = Objects.requireNonNull(consumer);
    }

    /** Delivers the player's equipment only when it or their eligibility changed since the last observation. */
    public static void observe(ServerPlayer player) {
        // Returns silently with no consumer, off the server thread, or with no Overworld, and
        // records nothing.
        if (listener == null || !player.level().getServer().isSameThread()
                || player.level().getServer().overworld() == null) return;
        Observed current = new Observed(
                EquipmentSnapshots.capture(player),
                AttunementGameplay.eligible(player));
        // put stores the new state before delivery, so a consumer that throws is not retried for
        // the same state. A first observation compares against null and always delivers.
        if (current.equals(OBSERVED.put(player, current))) return;
        deliver(player, current.equipment());
    }
    public static void refresh(ServerPlayer player) { forget(player); observe(player); }

    private static void deliver(ServerPlayer player, EquipmentSnapshot equipment) {
        try { listener.accept(player, equipment); }
        catch (RuntimeException failure) {
            EssenceAscendance.LOGGER.error(
                    "Equipment observation delivery failed for {}", player.getUUID(), failure);
        }
    }

    public static void forget(ServerPlayer player) { OBSERVED.remove(player); }
    public static void clear() { OBSERVED.clear(); }
}
