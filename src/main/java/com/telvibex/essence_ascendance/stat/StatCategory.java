/*
 * Six groupings a stat can be filed under.
 */
package com.telvibex.essence_ascendance.stat;

public enum StatCategory {
    OFFENSE,
    DEFENSE,
    MOBILITY,
    VITALITY,
    GATHERING,
    UTILITY
}
