/*
 * Reports every block entity to AudioRuntime.machineChanged when it is given a level or removed,
 * so the audio runtime hears about both ends of a block entity's life.
 */
package com.telvibex.essence_ascendance.mixin;

import com.telvibex.essence_ascendance.client.audio.AudioRuntime;

import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BlockEntity.class)
abstract class AudioBlockSourceMixin
{
    /**
     * TAIL runs after vanilla's own bookkeeping, so the block entity's new level or removed state
     * is already in place when AudioRuntime sees it.
     */
    @Inject(method = { "setLevel", "setRemoved" }, at = @At("TAIL"))
    private void essenceAscendance$sourceChanged(final CallbackInfo ci)
    {
        AudioRuntime.machineChanged((BlockEntity) (Object) this);
    }
}
