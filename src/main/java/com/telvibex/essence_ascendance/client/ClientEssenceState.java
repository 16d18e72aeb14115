package com.telvibex.essence_ascendance.client;

import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;

/**
 * The local player's committed essence state as the client knows it. No server payload carries it
 * yet, so the snapshot stays the empty, not-ready one and every client prediction answers false.
 */
public final class ClientEssenceState {
    public record SkillReceipt(int rank) {}

    public record StatSnapshot(long storedInvestment) {}

    public record Snapshot(boolean ready, Identifier tierId, Map<Identifier, SkillReceipt> ownedSkills,
                           Map<Identifier, StatSnapshot> stats, Set<Identifier> loadoutSelections,
                           Set<Identifier> completedMilestones) {}

    private static final Snapshot EMPTY = new Snapshot(false, null, Map.of(), Map.of(), Set.of(), Set.of());

    private ClientEssenceState() {
    }

    public static void init() {
    }

    public static Snapshot snapshot() {
        return EMPTY;
    }
}
