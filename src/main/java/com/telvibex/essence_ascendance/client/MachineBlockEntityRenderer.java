package com.telvibex.essence_ascendance.client;

import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Extracts a machine block entity and the partial tick into its frame state; the block model draws the rest. */
abstract class MachineBlockEntityRenderer<T extends BlockEntity> implements BlockEntityRenderer<T, MachineBlockEntityRenderState<T>> {
    @Override
    public MachineBlockEntityRenderState<T> createRenderState() {
        return new MachineBlockEntityRenderState<>();
    }

    @Override
    public void extractRenderState(T machine, MachineBlockEntityRenderState<T> state, float partialTick) {
        state.source = machine;
        state.partialTick = partialTick;
    }
}
