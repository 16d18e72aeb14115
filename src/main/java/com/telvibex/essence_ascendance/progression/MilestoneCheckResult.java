package com.telvibex.essence_ascendance.progression;

/** Whether a player currently meets a milestone's condition. */
public record MilestoneCheckResult(boolean met) {
}
