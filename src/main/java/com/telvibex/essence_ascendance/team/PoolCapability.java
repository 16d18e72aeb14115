/*
 * Capabilities a pool member can hold. Each one's position sets its bit in saved masks, so the
 * order matters.
 */
package com.telvibex.essence_ascendance.team;

public enum PoolCapability {
    USE, CONFIGURE, SPEND, APPROVE_REQUEST, MANAGE
}
