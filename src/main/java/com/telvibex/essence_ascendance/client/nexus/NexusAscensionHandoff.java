/*
 * Gates a tier handoff: begin records the starting tier and clears any acceptance, acknowledge
 * keeps a revision only when accepted and ascended, and ready waits for a snapshot at or past that
 * revision showing another non-empty tier.
 */
package com.telvibex.essence_ascendance.client.nexus;

import java.util.Objects;

public final class NexusAscensionHandoff {
    private String fromTier = "";
    private long acceptedRevision = -1L;

    public void begin(String fromTier) {
        this.fromTier = Objects.requireNonNull(fromTier);
        acceptedRevision = -1L;
    }

    public void acknowledge(boolean accepted, boolean ascended, long revision) {
        // Either flag false or a negative revision stores -1, which ready always rejects.
        acceptedRevision = accepted && ascended && revision >= 0L ? revision : -1L;
    }

    public boolean ready(boolean snapshotPresent, long currentRevision, String currentTier) {
        return snapshotPresent
                && acceptedRevision >= 0L
                && currentRevision >= acceptedRevision
                && !fromTier.isEmpty()
                && currentTier != null
                && !currentTier.isEmpty()
                && !currentTier.equals(fromTier);
    }
}
