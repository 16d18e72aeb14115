package com.telvibex.essence_ascendance.movement;

import net.minecraft.world.entity.player.Player;

/** Shared rules of the movement abilities. */
public final class MovementAbilityRules {
    private MovementAbilityRules() {
    }

    /** Held up by something other than an ability: ground, water, lava, a climbable block or a vehicle. */
    public static boolean supported(Player player) {
        return player.onGround() || player.isInWater() || player.isInLava() || player.onClimbable() || player.isPassenger();
    }
}
