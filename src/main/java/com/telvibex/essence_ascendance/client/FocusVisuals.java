package com.telvibex.essence_ascendance.client;

/** Cached focus visual resources dropped on a client resource reload; none are cached in the code yet. */
public final class FocusVisuals {
    private FocusVisuals() {
    }

    public static void invalidateResources() {
    }
}
