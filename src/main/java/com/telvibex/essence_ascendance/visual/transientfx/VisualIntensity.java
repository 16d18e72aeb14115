package com.telvibex.essence_ascendance.visual.transientfx;

/** How strongly a transient visual presents. */
public enum VisualIntensity {
    MICRO
}
