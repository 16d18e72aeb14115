package com.telvibex.essence_ascendance.progression;

import net.minecraft.server.level.ServerPlayer;

/**
 * Evaluates one milestone condition for a player.
 */
@FunctionalInterface
public interface MilestoneProvider {

    /**
     * Reports whether this player currently meets the condition of the given milestone.
     */
    MilestoneCheckResult evaluate(ServerPlayer player, MilestoneDefinition milestone);
}
