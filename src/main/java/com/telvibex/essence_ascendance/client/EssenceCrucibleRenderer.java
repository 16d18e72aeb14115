/*
 * Binds the crucible block entity to the shared machine renderer; the constructor keeps nothing
 * from its context, so all drawing comes from MachineBlockEntityRenderer.
 */
package com.telvibex.essence_ascendance.client;

import com.telvibex.essence_ascendance.crucible.EssenceCrucibleBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

/** The crucible's block entity renderer. */
public final class EssenceCrucibleRenderer extends MachineBlockEntityRenderer<EssenceCrucibleBlockEntity> {
    public EssenceCrucibleRenderer(BlockEntityRendererProvider.Context context) {
    }
}
