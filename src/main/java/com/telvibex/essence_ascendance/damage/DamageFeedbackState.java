package com.telvibex.essence_ascendance.damage;

/** The damage feedback state an object exposes through {@link DamageFeedbackAccess}; no code reads it yet, so it holds nothing. */
public final class DamageFeedbackState {
}
