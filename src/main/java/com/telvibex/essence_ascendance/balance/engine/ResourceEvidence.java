package com.telvibex.essence_ascendance.balance.engine;

/** What the generated balance knows of one resource: its estimated economic value. */
public record ResourceEvidence(double economicValue) {
}
