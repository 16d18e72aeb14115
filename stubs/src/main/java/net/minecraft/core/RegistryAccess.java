// Stand-in for Minecraft's net.minecraft.core.RegistryAccess: a server's registries by key; a lookup gives the registry itself.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    @Override
    <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key);
}
