// Stand-in for Minecraft's net.minecraft.core.HolderLookup: access to the registries while reading and writing data.
package net.minecraft.core;

public interface HolderLookup {
    /** The registries as a whole; this host keeps them in BuiltInRegistries, so a provider carries nothing. */
    interface Provider {
        Provider BUILT_IN = new Provider() { };
    }
}
