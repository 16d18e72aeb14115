package com.telvibex.essence_ascendance.skill.effect;

import net.minecraft.world.entity.player.Player;

/** How a raised guard limits movement: no sprint while an item is in use, and the guarded speed. */
public final class GuardMobilityController {
    private GuardMobilityController() {
    }

    public static boolean sprintAllowed(Player player) {
        return !player.isUsingItem();
    }

    /** The guarded movement percent of the held item, never below the native using-item slowdown. */
    public static float movementMultiplier(Player player, float original, double guardedPercent) {
        return Math.max(original, (float) Math.clamp(guardedPercent / 100.0D, 0.0D, 1.0D));
    }

    /** The step height the player has; guarding does not change it. */
    public static float stepHeight(Player player, float ordinary) {
        return ordinary;
    }
}
