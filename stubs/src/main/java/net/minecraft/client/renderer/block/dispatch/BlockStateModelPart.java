// Stand-in for Minecraft's net.minecraft.client.renderer.block.dispatch.BlockStateModelPart: one part of a baked block model.
package net.minecraft.client.renderer.block.dispatch;

public interface BlockStateModelPart {
}
