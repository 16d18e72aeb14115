/*
 * Adjusts the entity tracking range that the chunk map reads while adding an entity. The
 * adjustment applies only to hooks that come from a rod.
 */
package com.telvibex.essence_ascendance.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.telvibex.essence_ascendance.gathering.RodHookAccess;

import net.minecraft.server.level.ChunkMap;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Lets the server track a hook at least as far as its rod's cast range, in chunks.
 */
@Mixin(ChunkMap.class)
public abstract class FishingHookTrackingMixin {
    @ModifyExpressionValue(
        method = "addEntity",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/EntityType;clientTrackingRange()I")
    )
    private int essenceAscendance$rodTracking(int nativeChunks, Entity entity) {
        // A rod hand of 0 returns the native range unchanged, as does any entity that is not a rod
        // hook.
        if (!(entity instanceof RodHookAccess hook) || hook.essenceAscendance$rodHand() == 0) return nativeChunks;
        double range = hook.essenceAscendance$rodState().castContext.baseline().range();
        // The range is turned into 16-block chunks, rounded up, plus one chunk of margin. For a
        // range of 40, ceil(2.5) + 1 gives 4 chunks. A larger native value still wins.
        return Math.max(nativeChunks, (int) Math.ceil(range / 16.0D) + 1);
    }
}
