// Stand-in for Minecraft's net.minecraft.client.color.block.BlockTintSource: the colour of one tint layer of a block state.
package net.minecraft.client.color.block;

import java.util.Set;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public interface BlockTintSource {
    int color(BlockState state);

    /** The state properties whose change recomputes the colour. */
    default Set<Property<?>> relevantProperties() {
        return Set.of();
    }
}
