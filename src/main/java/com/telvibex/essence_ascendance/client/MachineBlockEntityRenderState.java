/*
 * Block entity render state that also carries the source block entity, its partial tick and a
 * pylon local frame.
 */
package com.telvibex.essence_ascendance.client;

import com.telvibex.essence_ascendance.pylon.PylonLocalFrame;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;

public class MachineBlockEntityRenderState<T extends BlockEntity> extends BlockEntityRenderState {
    T source;
    float partialTick;
    PylonLocalFrame frame;
}
