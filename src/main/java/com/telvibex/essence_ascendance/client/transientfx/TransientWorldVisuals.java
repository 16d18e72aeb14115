package com.telvibex.essence_ascendance.client.transientfx;

import com.telvibex.essence_ascendance.visual.transientfx.WorldVisualEvent;

import java.util.ArrayDeque;
import java.util.Deque;

/** The transient world visuals playing now; each plays for its event's duration. */
public final class TransientWorldVisuals {
    private static final int LIMIT = 64;
    private static final Deque<WorldVisualEvent> ACTIVE = new ArrayDeque<>();

    private TransientWorldVisuals() {}

    /** Starts empty, e.g. after a reconnect. */
    public static void init() {
        ACTIVE.clear();
    }

    /** Starts a visual whose resources are ready; past the limit the oldest gives way. */
    public static void emitReady(WorldVisualEvent event) {
        if (ACTIVE.size() == LIMIT) ACTIVE.removeFirst();
        ACTIVE.addLast(event);
    }
}
