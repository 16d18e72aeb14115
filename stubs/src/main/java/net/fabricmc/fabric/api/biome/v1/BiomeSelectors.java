// Stand-in for Fabric API's net.fabricmc.fabric.api.biome.v1.BiomeSelectors: predicates that pick biomes.
package net.fabricmc.fabric.api.biome.v1;

import java.util.function.Predicate;

public final class BiomeSelectors {
    private BiomeSelectors() {}

    public static Predicate<BiomeModifications.BiomeSelectionContext> all() {
        return context -> true;
    }
}
