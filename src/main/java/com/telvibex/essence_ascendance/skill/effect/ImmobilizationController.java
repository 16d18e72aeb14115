package com.telvibex.essence_ascendance.skill.effect;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** Entities held in place by a skill until a server tick; removal or death releases them. */
public final class ImmobilizationController {
    private static final Map<Entity, Long> HELD = new WeakHashMap<>();

    private ImmobilizationController() {
    }

    /** Holds the target until the given server tick. */
    public static synchronized void immobilize(LivingEntity target, long untilTick) {
        HELD.merge(target, untilTick, Math::max);
    }

    public static synchronized boolean active(LivingEntity entity) {
        Long until = HELD.get(entity);
        return until != null && entity.level().getServer().getTickCount() < until;
    }

    static synchronized void tick(LivingEntity entity) {
        if (HELD.containsKey(entity) && !active(entity)) HELD.remove(entity);
    }

    static synchronized void release(Entity entity) {
        HELD.remove(entity);
    }
}
