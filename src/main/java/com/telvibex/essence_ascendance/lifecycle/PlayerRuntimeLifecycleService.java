package com.telvibex.essence_ascendance.lifecycle;

import com.telvibex.essence_ascendance.achievement.AchievementService;
import com.telvibex.essence_ascendance.crucible.EssenceCrucibleChannelService;
import com.telvibex.essence_ascendance.equipment.TwoHandedEquipmentService;
import com.telvibex.essence_ascendance.equipment.WeaponActionRuntime;
import com.telvibex.essence_ascendance.gameplay.CombatOutcomes;
import com.telvibex.essence_ascendance.gathering.AscendanceFishingService;
import com.telvibex.essence_ascendance.movement.FlightAbilityService;
import com.telvibex.essence_ascendance.movement.MovementAbilityService;
import com.telvibex.essence_ascendance.movement.PlayerMotionTracker;
import com.telvibex.essence_ascendance.utility.UtilitySanctuaryService;

import dev.architectury.event.events.common.PlayerEvent;

import net.minecraft.server.level.ServerPlayer;

/**
 * Clears the per-player runtime state of the services that keep it when a player joins, quits or
 * dies, so a new session or life starts clean.
 */
public final class PlayerRuntimeLifecycleService {
    private static boolean initialized;

    private PlayerRuntimeLifecycleService() {
    }

    public static void init() {
        if (initialized) return;
        PlayerEvent.PLAYER_JOIN.register(PlayerRuntimeLifecycleService::forget);
        PlayerEvent.PLAYER_QUIT.register(PlayerRuntimeLifecycleService::forget);
        // A joining player's achievement progress is reconciled (a baseline while ineligible).
        PlayerEvent.PLAYER_JOIN.register(AchievementService::reconcile);
        initialized = true;
    }

    /**
     * A completed death ends held input, flight, the motion track, the player's crucible channels,
     * weapon action, two-handed state and kill sequence.
     */
    public static void onDeath(ServerPlayer player) {
        forget(player);
    }

    private static void forget(ServerPlayer player) {
        MovementAbilityService.forget(player);
        FlightAbilityService.forget(player);
        PlayerMotionTracker.forget(player);
        UtilitySanctuaryService.forget(player);
        AscendanceFishingService.forget(player);
        EssenceCrucibleChannelService.stopForPlayer(player);
        WeaponActionRuntime.disconnected(player);
        TwoHandedEquipmentService.forget(player);
        CombatOutcomes.forget(player);
    }
}
