/*
 * Exposes the latent ore block entity's host block state as Fabric render data, or null when no
 * host is set, so the latent ore model can read it.
 */
package com.telvibex.essence_ascendance.fabric.mixin;

import com.telvibex.essence_ascendance.ore.LatentOreBlockEntity;

import net.fabricmc.fabric.api.blockgetter.v2.RenderDataBlockEntity;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(LatentOreBlockEntity.class)
public abstract class LatentOreRenderDataMixin implements RenderDataBlockEntity {
    public Object getRenderData() {
        return ((LatentOreBlockEntity) (Object) this).hostState().orElse(null);
    }
}
