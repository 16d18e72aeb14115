// Stand-in for Minecraft's net.minecraft.core.HolderLookup: lookups of registry entries; Provider is what save calls take.
package net.minecraft.core;
import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public interface HolderLookup {
    interface Provider {
        /** The host loads no data-driven registry (enchantments...), so every lookup finds nothing. */
        default <T> RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
            return id -> Optional.empty();
        }
    }

    /** The entries of one registry. */
    interface RegistryLookup<T> {
        Optional<Holder.Reference<T>> get(ResourceKey<T> key);
    }
}
