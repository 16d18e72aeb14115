/*
 * Keeps the local player's essence state as one snapshot. Each sync payload replaces it wholesale
 * and leaving the world resets it. Readers of snapshot() therefore see either the whole last
 * payload or the empty one.
 */
package com.telvibex.essence_ascendance.client;

import com.telvibex.essence_ascendance.network.PlayerEssenceSyncService;

import dev.architectury.event.events.client.ClientPlayerEvent;
import dev.architectury.networking.NetworkManager;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;

/**
 * The local player's committed essence state as the server last sent it; before the first payload
 * and after leaving the world the snapshot is the empty, not-ready one.
 */
public final class ClientEssenceState {
    public record SkillReceipt(int rank) {}

    public record StatSnapshot(long storedInvestment) {}

    public record Snapshot(boolean ready, Identifier tierId, Map<Identifier, SkillReceipt> ownedSkills,
                           Map<Identifier, StatSnapshot> stats, Set<Identifier> loadoutSelections,
                           Set<Identifier> completedMilestones) {}

    /**
     * Its ready flag is false and its tier null, so readers check ready before trusting the tier.
     */
    private static final Snapshot EMPTY = new Snapshot(false, null, Map.of(), Map.of(), Set.of(), Set.of());
    private static Snapshot snapshot = EMPTY;
    private static boolean initialized;

    private ClientEssenceState() {
    }

    public static void init() {
        // Keeps a second call from registering the receiver and quit listener again.
        if (initialized) return;
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, PlayerEssenceSyncService.Payload.TYPE,
                PlayerEssenceSyncService.Payload.CODEC, (payload, context) -> ClientPacketDispatch.queue(context, () -> {
                    // LinkedHashMap keeps the payload's iteration order for skills and stats.
                    Map<Identifier, SkillReceipt> skills = new LinkedHashMap<>();
                    payload.skillRanks().forEach((id, rank) -> skills.put(id, new SkillReceipt(rank)));
                    Map<Identifier, StatSnapshot> stats = new LinkedHashMap<>();
                    payload.invested().forEach((id, amount) -> stats.put(id, new StatSnapshot(amount)));
                    snapshot = new Snapshot(true, payload.tierId(), skills, stats, payload.loadoutSelections(), payload.completedMilestones());
                }));
        // A later world then starts from the empty snapshot until its first payload arrives.
        ClientPlayerEvent.CLIENT_PLAYER_QUIT.register(player -> snapshot = EMPTY);
        initialized = true;
    }

    public static Snapshot snapshot() {
        return snapshot;
    }
}
