// Stand-in for Minecraft's net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState: what a block entity renderer extracts for one frame.
package net.minecraft.client.renderer.blockentity.state;

public class BlockEntityRenderState {
}
