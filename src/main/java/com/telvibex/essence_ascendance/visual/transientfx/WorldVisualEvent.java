package com.telvibex.essence_ascendance.visual.transientfx;

import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

/**
 * One transient world visual: its recipe, where it happens, the entities it joins (-1 for none), an optional
 * target position, its direction and sizing, and the two recipe parameters that choose the audio variant.
 */
public record WorldVisualEvent(Identifier recipeId, Identifier dimension, Vec3 position,
        int sourceEntityId, int targetEntityId, Vec3 targetPosition, Vec3 direction,
        float scale, float strength, VisualIntensity intensity, SemanticVisualColor color,
        int durationTicks, long seed, float parameterA, float parameterB) {
}
