/*
 * Record holding an ascendance tier's id, display name, order and power flag.
 */
package com.telvibex.essence_ascendance.tier;

import net.minecraft.resources.Identifier;

public record AscendanceTierDefinition(
    Identifier id,
    String displayName,
    int order,
    boolean grantsPower
) {
}
