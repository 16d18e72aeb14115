package com.telvibex.essence_ascendance.visual.transientfx;

/** The meaning a transient visual is tinted by: utility feedback or one per equipment tier (by the tier's name). */
public enum SemanticVisualColor {
    UTILITY,
    LATENT,
    DORMANT,
    AWAKENED,
    RESONANT,
    ASCENDANT,
    TRANSCENDENT
}
