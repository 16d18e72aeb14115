// Stand-in for Minecraft's net.minecraft.client.renderer.block.BlockAndTintGetter: the world view block models are drawn from (carries Fabric's block getter).
package net.minecraft.client.renderer.block;

import net.fabricmc.fabric.api.blockgetter.v2.FabricBlockGetter;

public interface BlockAndTintGetter extends FabricBlockGetter {
}
