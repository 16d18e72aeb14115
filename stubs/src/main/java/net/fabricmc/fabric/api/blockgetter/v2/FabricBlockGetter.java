// Stand-in for Fabric API's net.fabricmc.fabric.api.blockgetter.v2.FabricBlockGetter: reads a block entity's render data at a position.
package net.fabricmc.fabric.api.blockgetter.v2;

import net.minecraft.core.BlockPos;

public interface FabricBlockGetter {
    /** The render data of the block entity at the position; null without one. */
    Object getBlockEntityRenderData(BlockPos pos);
}
