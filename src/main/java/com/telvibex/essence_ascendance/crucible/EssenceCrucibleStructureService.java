package com.telvibex.essence_ascendance.crucible;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

/**
 * Rules of the crucible's surroundings.
 */
public final class EssenceCrucibleStructureService {
    private EssenceCrucibleStructureService() {}

    /**
     * A side takes an automation connection unless another crucible sits against it: that face is
     * shared by the structure and has no room for a pipe or hopper.
     */
    public static boolean allowsAutomationConnection(Level level, BlockPos pos, Direction side) {
        return !level.getBlockState(pos.relative(side)).is(EssenceCrucibleContent.ESSENCE_CRUCIBLE.get());
    }
}
