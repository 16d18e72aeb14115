/*
 * Binds the pylon block entity to the shared machine renderer; the constructor keeps nothing from
 * its context, so drawing comes from MachineBlockEntityRenderer.
 */
package com.telvibex.essence_ascendance.client;

import com.telvibex.essence_ascendance.pylon.EssencePylonBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

/** The pylon's block entity renderer. */
public final class EssencePylonRenderer extends MachineBlockEntityRenderer<EssencePylonBlockEntity> {
    public EssencePylonRenderer(BlockEntityRendererProvider.Context context) {
    }
}
