package com.telvibex.essence_ascendance.equipment;

/**
 * What a stack contributes to its holder's stats: its equipment profile at its effective tier
 * (LATENT while fractured).
 */
public record EquipmentStatProfile(EquipmentProfileDefinition profile, EquipmentTier tier) {
}
