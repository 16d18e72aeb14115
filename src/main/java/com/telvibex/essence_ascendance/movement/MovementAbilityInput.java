package com.telvibex.essence_ascendance.movement;

/** The movement keys a client reports, one bit each. */
public record MovementAbilityInput(int flags) {
}
