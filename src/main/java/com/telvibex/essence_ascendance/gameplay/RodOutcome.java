/*
 * Immutable record of one committed rod action: actor, target, dimension and tick, plus a Kind
 * naming the displacement, reel, grapple or fall.
 */
package com.telvibex.essence_ascendance.gameplay;

import java.util.UUID;

public record RodOutcome(String actionId, UUID actor, UUID target, String dimension,
        long committedTick, Kind kind, double distance, double initialRange) {
    public enum Kind { ANCHORED_WATER_DISPLACEMENT, RELEASED_HOSTILE_DISPLACEMENT,
        HOSTILE_REELED, ITEM_REELED, SUPPORTED_GRAPPLE_LANDING, LAUNCHED_HOSTILE_FATAL_FALL }
}
