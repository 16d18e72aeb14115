/*
 * Gives the nexus block entity a renderer built on the shared machine block entity renderer; the
 * provider context passed in is not kept.
 */
package com.telvibex.essence_ascendance.client;

import com.telvibex.essence_ascendance.nexus.AscendanceNexusBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

/** The nexus's block entity renderer. */
public final class AscendanceNexusRenderer extends MachineBlockEntityRenderer<AscendanceNexusBlockEntity> {
    public AscendanceNexusRenderer(BlockEntityRendererProvider.Context context) {
    }
}
