/*
 * Turns a player's reported movement keys into flight thrust. Each input recomputes whether the
 * player is thrusting, keeps that per UUID, and writes it into the player's presentation flight
 * flags, so the latest report wins.
 */
package com.telvibex.essence_ascendance.movement;

import com.telvibex.essence_ascendance.skill.effect.MobilityFlightEffects;
import com.telvibex.essence_ascendance.skill.effect.SkillEffectRuntime;
import com.telvibex.essence_ascendance.visual.EntityPresentationBridge2612;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/** Flight input: thrust (bit 2, as presentation reads it) counts only for a player who owns wings. */
public final class FlightAbilityService {
    /**
     * The value 4 is bit 2, so flags 6 (0b110) count as thrust and flags 3 (0b011) do not.
     */
    static final int THRUST = 4;
    /**
     * Only true is ever stored; the presence of a key is the thrust state that thrusting reads.
     */
    private static final Map<UUID, Boolean> THRUSTING = new ConcurrentHashMap<>();

    private FlightAbilityService() {
    }

    public static void input(ServerPlayer player, MovementAbilityInput input) {
        SkillEffectRuntime.Context context = SkillEffectRuntime.observationContext(player);
        // With no observation context or no owned wings the entry is removed, so a pressed key
        // alone never thrusts.
        if (context != null && MobilityFlightEffects.ownedWings(context) && (input.flags() & THRUST) != 0) {
            THRUSTING.put(player.getUUID(), true);
        } else {
            THRUSTING.remove(player.getUUID());
        }
        // Passes THRUST or 0 to withFlight on the current presentation state and stores the result
        // back.
        EntityPresentationBridge2612.set(player, EntityPresentationBridge2612.get(player).withFlight(thrusting(player) ? THRUST : 0));
    }

    public static boolean thrusting(ServerPlayer player) {
        return THRUSTING.containsKey(player.getUUID());
    }

    public static void forget(ServerPlayer player) {
        THRUSTING.remove(player.getUUID());
    }
}
