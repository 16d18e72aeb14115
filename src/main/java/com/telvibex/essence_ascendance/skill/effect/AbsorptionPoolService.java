package com.telvibex.essence_ascendance.skill.effect;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Splits an entity's absorption into the pool skills granted and the outside part (effects,
 * commands). Every absorption write passes here: the pool's own writes run as they are; an outside
 * write made while an effect changes only moves the outside part; any other outside write (damage)
 * takes a loss from the outside part first, then from the pool.
 */
public final class AbsorptionPoolService {
    private static final String EXTERNAL_KEY = "essence_ascendance.external_absorption";
    private static final Map<LivingEntity, Float> POOL = new WeakHashMap<>();
    private static final ThreadLocal<Boolean> OWN_WRITE = ThreadLocal.withInitial(() -> false);
    private static final ThreadLocal<LivingEntity> EFFECT_CHANGE = new ThreadLocal<>();

    private AbsorptionPoolService() {
    }

    /** The absorption skills granted that the entity still holds. */
    public static synchronized float pool(LivingEntity entity) {
        return POOL.getOrDefault(entity, 0.0F);
    }

    /** Adds to the entity's pool, raising its absorption by the same amount. */
    public static synchronized void grant(LivingEntity entity, float amount) {
        if (!(amount > 0.0F)) return;
        POOL.put(entity, pool(entity) + amount);
        write(entity, entity.getAbsorptionAmount() + amount);
    }

    public static synchronized void observeWrite(LivingEntity entity, Runnable write) {
        if (OWN_WRITE.get() || SkillEffectRuntime.dying(entity)) {
            write.run();
            return;
        }
        float pool = pool(entity);
        float before = entity.getAbsorptionAmount();
        write.run();
        float after = entity.getAbsorptionAmount();
        if (pool <= 0.0F) return;
        if (EFFECT_CHANGE.get() == entity) {
            // The outside part becomes what the effect left above the pool; the pool stays.
            write(entity, pool + Math.max(0.0F, after - pool));
        } else if (after < before) {
            float external = Math.max(0.0F, before - pool);
            float remaining = Math.max(0.0F, pool - Math.max(0.0F, before - after - external));
            if (remaining > 0.0F) POOL.put(entity, remaining);
            else POOL.remove(entity);
        }
    }

    public static boolean externalEffectResult(LivingEntity entity, MobEffectInstance effect, Supplier<Boolean> change) {
        LivingEntity previous = EFFECT_CHANGE.get();
        EFFECT_CHANGE.set(entity);
        try {
            return change.get();
        } finally {
            EFFECT_CHANGE.set(previous);
        }
    }

    public static void externalEffect(LivingEntity entity, MobEffectInstance effect, Runnable change) {
        externalEffectResult(entity, effect, () -> {
            change.run();
            return true;
        });
    }

    /** Adds the outside part of the player's absorption to the saved player tag. */
    public static synchronized void saveExternal(Player player, CompoundTag tag) {
        tag.putFloat(EXTERNAL_KEY, Math.max(0.0F, player.getAbsorptionAmount() - pool(player)));
    }

    static synchronized void forget(Entity entity) {
        if (entity instanceof LivingEntity living) POOL.remove(living);
    }

    private static void write(LivingEntity entity, float amount) {
        OWN_WRITE.set(true);
        try {
            entity.setAbsorptionAmount(amount);
        } finally {
            OWN_WRITE.set(false);
        }
    }
}
