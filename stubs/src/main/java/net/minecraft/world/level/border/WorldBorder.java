// Stand-in for Minecraft's net.minecraft.world.level.border.WorldBorder: this host's border holds every position.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    public boolean isWithinBounds(BlockPos pos) {
        return true;
    }
}
