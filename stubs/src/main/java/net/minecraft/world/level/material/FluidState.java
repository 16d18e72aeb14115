// Stand-in for Minecraft's net.minecraft.world.level.material.FluidState: the fluid in a block; the host's fluids are full source blocks.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;

public record FluidState(Fluid fluid) {
    public static final FluidState EMPTY = new FluidState(Fluids.EMPTY);

    public boolean isEmpty() { return fluid == Fluids.EMPTY; }
    public boolean is(TagKey<Fluid> tag) { return tag == FluidTags.WATER && fluid == Fluids.WATER; }
    /** Height of the fluid surface above the block's base. */
    public float getHeight(BlockGetter level, BlockPos pos) { return isEmpty() ? 0.0F : 8.0F / 9.0F; }
}
