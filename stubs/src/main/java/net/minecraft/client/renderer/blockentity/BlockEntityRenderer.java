// Stand-in for Minecraft's net.minecraft.client.renderer.blockentity.BlockEntityRenderer: extracts a block entity's frame state and submits its drawing; here nothing is drawn.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface BlockEntityRenderer<T extends BlockEntity, S extends BlockEntityRenderState> {
    S createRenderState();

    void extractRenderState(T blockEntity, S state, float partialTick);
}
