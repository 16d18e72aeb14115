/*
 * Pairs an essence identifier with a display name string, with no validation.
 */
package com.telvibex.essence_ascendance.essence;

import net.minecraft.resources.Identifier;

public record EssenceDefinition(Identifier id, String displayName) {
}
