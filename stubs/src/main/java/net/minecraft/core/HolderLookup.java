// Stand-in for Minecraft's net.minecraft.core.HolderLookup: lookups of registry entries; Provider is what save calls take.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
