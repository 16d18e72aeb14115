package com.telvibex.essence_ascendance.visual;

/** The flight flags a player carries for presentation (bit 2: thrust); added to players by their presentation mixin. */
public interface FlightVisualState {
    int essenceAscendance$flightFlags();
}
