package com.telvibex.essence_ascendance.audio;

/**
 * Accepts state snapshots for one owner and world at most once, ordered by revision and, for present snapshots, by a
 * positive generation.  A change of owner or world resets the generation.
 */
public final class FeedbackStateCursor {
    private Object owner;
    private Object world;
    /**
     * Long.MIN_VALUE lets the first snapshot pass the revision check.
     */
    private long revision = Long.MIN_VALUE, generation;
    private boolean terminal;

    /**
     * @param owner the owner object, compared by identity
     * @param world the current world object, compared by identity
     * @param revision monotonic snapshot revision
     * @param generation the snapshot generation; must be positive for a present snapshot
     * @param active true for a present snapshot, false for a terminal one
     */
    public boolean accept(Object owner, Object world, long revision, long generation, boolean active) {
        boolean sameScope = this.owner == owner && this.world == world;
        if (sameScope) {
            // Revisions must strictly increase within one scope; a new owner or world accepts any
            // revision.
            if (revision <= this.revision) return false;
            // Tracked ordinals are per-incarnation and monotonic regardless of their active/terminal phase.  A later
            // broadcast revision with an earlier generation is stale, as is an equal generation after any terminal.
            if (active && (generation < this.generation || terminal && generation == this.generation)) return false;
        }
        // Present snapshots need a positive generation.
        if (active && generation <= 0L) return false;
        // Refused snapshots never reach this point, so they leave scope and generation untouched.
        if (!sameScope) {
            this.generation = 0L;
            terminal = false;
        }
        this.owner = owner;
        this.world = world;
        this.revision = revision;
        // Terminal snapshots keep the last generation. Example: after active generation 5 and then
        // a terminal, active 5 is refused and 6 accepted.
        if (active) this.generation = generation;
        terminal = !active;
        return true;
    }

    public void clear() {
        owner = world = null;
        revision = Long.MIN_VALUE;
        generation = 0L;
        terminal = false;
    }
}
