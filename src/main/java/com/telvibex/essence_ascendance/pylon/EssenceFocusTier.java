package com.telvibex.essence_ascendance.pylon;

/**
 * Tier of an essence focus, one per ascendance tier above latent and in the same order; the
 * ordinal plus one is the focus grade.
 */
public enum EssenceFocusTier {
    DORMANT,
    AWAKENED,
    RESONANT,
    ASCENDANT,
    TRANSCENDENT
}
