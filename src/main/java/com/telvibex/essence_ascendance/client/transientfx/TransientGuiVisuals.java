package com.telvibex.essence_ascendance.client.transientfx;

/** The transient GUI visuals; the code registers no GUI visual recipe yet, so init has nothing to set up. */
public final class TransientGuiVisuals {
    private TransientGuiVisuals() {
    }

    public static void init() {
    }
}
