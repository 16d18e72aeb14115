package com.telvibex.essence_ascendance.pylon;

/** A pylon's local frame, kept with a machine's render state for the frame it is drawn in. */
public final class PylonLocalFrame {
    private PylonLocalFrame() {}
}
