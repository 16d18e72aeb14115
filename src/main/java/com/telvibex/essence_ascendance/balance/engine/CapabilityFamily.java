/*
 * Capability categories spanning combat, defense, mobility, gathering, automation, growth, world
 * and time control, magic, storage and processing.
 */
package com.telvibex.essence_ascendance.balance.engine;

public enum CapabilityFamily {
    COMBAT_OFFENSE,
    DEFENSE,
    ITEM_PRESERVATION,
    MOBILITY,
    MANUAL_GATHERING,
    RESOURCE_AUTOMATION,
    BIOLOGICAL_GROWTH,
    WORLD_CONTROL,
    TIME_ACCELERATION,
    MAGIC_UTILITY,
    INFORMATION,
    STORAGE,
    PROCESSING
}
