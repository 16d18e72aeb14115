// Stand-in for Minecraft's net.minecraft.resources.RegistryOps: a data format that can also resolve registry entries.
package net.minecraft.resources;

import com.mojang.serialization.DynamicOps;
import net.minecraft.core.HolderLookup;

public final class RegistryOps {
    private RegistryOps() {}

    /** Registry entries resolve through BuiltInRegistries in this host, so the format is used as it is. */
    public static <T> DynamicOps<T> create(DynamicOps<T> ops, HolderLookup.Provider registries) {
        return ops;
    }
}
