package com.telvibex.essence_ascendance.client;

/** Cached shield render resources dropped on a client resource reload; none are cached in the code yet. */
public final class AscendanceShieldRenderer {
    private AscendanceShieldRenderer() {
    }

    public static void invalidateResources() {
    }
}
