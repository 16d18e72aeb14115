package com.telvibex.essence_ascendance.audio;

import java.util.LinkedHashMap;
import java.util.Map;

/** Bounded registry of pending requests keyed by menu and sequence; owners are compared by identity. */
public final class FeedbackReceipts {
    private record Request(int menu, long sequence) {}

    private final Map<Request, Object> pending = new LinkedHashMap<>();

    public void expect(Object owner, int menu, long sequence) {
        // Re-expecting an existing request replaces its owner but keeps its place in eviction
        // order; beyond 32 entries the oldest is dropped.
        pending.put(new Request(menu, sequence), owner);
        while (pending.size() > 32) pending.remove(pending.keySet().iterator().next());
    }

    /** The request is consumed whether or not its opaque owner is still current; stale identities cannot linger. */
    public boolean accept(Object owner, int menu, long sequence) {
        Object expected = pending.remove(new Request(menu, sequence));
        // Owners compare by identity, so an equal but distinct owner is refused.
        return expected != null && expected == owner;
    }

    /**
     * Drops every pending request held by this owner.
     */
    public void forget(Object owner) { pending.values().removeIf(value -> value == owner); }
    public void clear() { pending.clear(); }
    public int size() { return pending.size(); }
}
