/*
 * Binds the infuser block entity to the shared machine renderer; the constructor keeps nothing
 * from its context, so all drawing comes from MachineBlockEntityRenderer.
 */
package com.telvibex.essence_ascendance.client;

import com.telvibex.essence_ascendance.infuser.EssenceInfuserBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

/** The infuser's block entity renderer. */
public final class EssenceInfuserRenderer extends MachineBlockEntityRenderer<EssenceInfuserBlockEntity> {
    public EssenceInfuserRenderer(BlockEntityRendererProvider.Context context) {
    }
}
