package com.telvibex.essence_ascendance.worldgen;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/**
 * Keys of the latent ore world generation; the placed feature itself is defined by the mod's data.
 */
public final class LatentOreWorldgen {
    public static final ResourceKey<ConfiguredFeature<?, ?>> CONFIGURED = ResourceKey.create(
            Registries.CONFIGURED_FEATURE, Identifier.fromNamespaceAndPath("essence_ascendance", "latent_ore"));
    public static final ResourceKey<PlacedFeature> PLACED = ResourceKey.create(
            Registries.PLACED_FEATURE, Identifier.fromNamespaceAndPath("essence_ascendance", "latent_ore"));

    private LatentOreWorldgen() {}
}
