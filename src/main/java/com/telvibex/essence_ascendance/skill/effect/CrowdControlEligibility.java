package com.telvibex.essence_ascendance.skill.effect;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/** Whether a player's skill may move or hold a living target. */
public final class CrowdControlEligibility {
    private CrowdControlEligibility() {
    }

    /** Living targets other than the owner, not already dying, in the owner's level. */
    public static boolean canControl(ServerPlayer owner, LivingEntity target) {
        return target != owner && target.isAlive() && target.level() == owner.level();
    }
}
