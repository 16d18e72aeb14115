package com.telvibex.essence_ascendance.mixin;

import net.minecraft.class_1761;
import net.minecraft.class_7706;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_7706.class)
public interface LatentOreCreativeTabCacheAccess {
    // Static setter for the cached creative tab parameters; assigning it forces the tabs to rebuild.
    @Accessor("field_42466")
    static void essence$invalidate(class_1761.class_8128 context) {
        // Mixin replaces this body at runtime, so reaching it means the accessor was never
        // applied.
        throw new AssertionError();
    }
}
