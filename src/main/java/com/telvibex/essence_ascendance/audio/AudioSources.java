package com.telvibex.essence_ascendance.audio;

import com.telvibex.essence_ascendance.visual.MachineVisualState;

import java.util.UUID;

/** Canonical identities and small policies shared by trigger recorders and reconcilers. */
public final class AudioSources {
    private AudioSources() {}

    /**
     * Without a tracked entity the occurrence identity itself is the source; otherwise the source is owned by that
     * entity.
     */
    public static Object oneShotSource(Object trackedEntity, long occurrenceSource) {
        // Entity sources are keyed by the entity's identity with the fixed channel "occurrence";
        // otherwise the boxed occurrence id is the key.
        return trackedEntity != null ? new AudioEngine.Source(trackedEntity, "occurrence") : occurrenceSource;
    }

    public static String beamProfile(boolean owned, int activeCount) {
        // Clamp to buckets 0-8; bucket 0 has no suffix.
        int bucket = Math.clamp(activeCount, 0, 8);
        // Example: owned with 3 active gives "channel.resonance.p3"; 12 clamps to ".p8"; zero or
        // negative gives the bare name.
        return (owned ? "channel.resonance" : "machine.resonance") + (bucket == 0 ? "" : ".p" + bucket);
    }

    /** True only if one of the player's streams currently has both a rate and an essence mask. */
    public static boolean playerTransfer(MachineVisualState.Crucible state, UUID player) {
        for (MachineVisualState.PlayerStream stream : state.playerStreams()) {
            if (stream.player().equals(player) && playerTransfer(stream)) return true;
        }
        return false;
    }

    public static boolean playerTransfer(MachineVisualState.PlayerStream stream) {
        // A transfer needs a positive rate and at least one essence bit.
        return stream.rate() > 0 && stream.essenceMask() != 0;
    }

    public static boolean infuserTransfer(MachineVisualState.Infuser state) {
        return state.linked() && state.throughputPerSecond() > 0 && state.transferredTypes() != 0;
    }

    /** Bit 2 of the tracked flags marks thrust. */
    public static boolean thrust(int flags) { return (flags & 4) != 0; }
}
