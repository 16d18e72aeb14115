package com.telvibex.essence_ascendance.mixin;

import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(CreativeModeTabs.class)
public interface LatentOreCreativeTabCacheAccess {
    // Static setter for the cached creative tab parameters; assigning it forces the tabs to rebuild.
    @Accessor("CACHED_PARAMETERS")
    static void essence$invalidate(CreativeModeTab.ItemDisplayParameters context) {
        // Mixin replaces this body at runtime, so reaching it means the accessor was never
        // applied.
        throw new AssertionError();
    }
}
