package com.telvibex.essence_ascendance.crucible;

import com.telvibex.essence_ascendance.machine.LoadedMachineDiscovery;
import com.telvibex.essence_ascendance.machine.MachineLink;
import com.telvibex.essence_ascendance.pylon.EssencePylonBlockEntity;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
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

    /**
     * The pylons that raise the crucible's structure: those in range whose link to this crucible is
     * valid, by position. Each pylon's link is refreshed first, so an automatic pylon placed before
     * its crucible links now.
     */
    public static List<BlockPos> activePylons(ServerLevel level, BlockPos crucible) {
        return LoadedMachineDiscovery.within(level, crucible, EssencePylonBlockEntity.LINK_RANGE, EssencePylonBlockEntity.class).stream()
                .filter(pylon -> {
                    pylon.refreshLink();
                    return pylon.linkedSource() != null && pylon.linkedSource().pos().equals(crucible)
                            && pylon.linkState() == MachineLink.State.VALID;
                })
                .map(EssencePylonBlockEntity::getBlockPos).sorted(Comparator.comparingLong(BlockPos::asLong)).toList();
    }
}
