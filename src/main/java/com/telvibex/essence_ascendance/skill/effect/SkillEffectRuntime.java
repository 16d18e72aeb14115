package com.telvibex.essence_ascendance.skill.effect;

import com.telvibex.essence_ascendance.config.EssenceConfigManager;
import com.telvibex.essence_ascendance.config.SkillEffectBalanceSettings;
import com.telvibex.essence_ascendance.data.EssenceSavedData;
import com.telvibex.essence_ascendance.gameplay.MovementOutcomes;
import com.telvibex.essence_ascendance.skill.CommittedSkillAccess;
import com.telvibex.essence_ascendance.skill.SkillStateEvaluator;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Runs the skill effects of each server player: the effective skills and balance they read, the
 * per-tick effect state, and the clean-up when targets or their owners leave or die.
 */
public final class SkillEffectRuntime {
    /** What an effect reads in one tick: the player, the overworld game time, the effect balance and the evaluated skills. */
    public record Context(ServerPlayer player, long now, SkillEffectBalanceSettings settings,
            Map<Identifier, SkillStateEvaluator.Result> skills) {
        public boolean isEffective(Identifier skill) {
            SkillStateEvaluator.Result result = skills.get(skill);
            return result != null && result.effective();
        }
    }

    private static final AtomicLong IDENTITY = new AtomicLong();
    /** Changes whenever the attack-relevant effect state of a player is reset (death or removal). */
    private static final Map<UUID, Long> ATTACK_IDENTITY = new ConcurrentHashMap<>();
    private static final ThreadLocal<LivingEntity> DYING = new ThreadLocal<>();

    private SkillEffectRuntime() {
    }

    /** The live context of a player; the balance must be ready. */
    public static Context context(ServerPlayer player) {
        return new Context(player, player.level().getServer().overworld().getGameTime(), EssenceConfigManager.skillEffects(),
                SkillStateEvaluator.evaluateAll(CommittedSkillAccess.context(
                        EssenceSavedData.get(player.level().getServer()).getPlayerData(player.getUUID()))));
    }

    /** The context for observing a player, or null while the balance is not ready or the player is gone. */
    public static Context observationContext(ServerPlayer player) {
        if (player == null || player.isRemoved() || !EssenceConfigManager.authoritativeReady()) return null;
        return context(player);
    }

    /** Advances every effect of one server player by a tick. */
    public static void tick(ServerPlayer player) {
        Context context = observationContext(player);
        if (context == null) return;
        MobilityMomentumEffects.tick(context);
        MovementOutcomes.tick(context);
        ImmobilizationController.tick(player);
    }

    /**
     * No skill in the build grants a desperation state, so no player is in desperation; the
     * combat outcome carries the flag as reported here.
     */
    public static boolean desperationActive(ServerPlayer player) {
        return false;
    }

    /** Captures the attack-relevant skill state at the start of a melee action. */
    public static MeleeOffenseSnapshot snapshotMeleeOffense(ServerPlayer player) {
        Context context = observationContext(player);
        return new MeleeOffenseSnapshot(attackRuntimeIdentity(player),
                context == null ? Map.of() : Map.copyOf(context.skills()));
    }

    /** The identity of the player's current attack runtime; a snapshot with another identity is stale. */
    public static long attackRuntimeIdentity(ServerPlayer player) {
        return ATTACK_IDENTITY.computeIfAbsent(player.getUUID(), id -> IDENTITY.incrementAndGet());
    }

    /** A melee action that caused no loss: momentum carried into the swing is spent. */
    public static void onAirSwing(ServerPlayer player) {
        MobilityMomentumEffects.spend(player);
    }

    /** Releases an entity that leaves the level from every effect holding it, as target or owner. */
    public static void onEntityRemoved(Entity entity) {
        ImmobilizationController.release(entity);
        AbsorptionPoolService.forget(entity);
        if (entity instanceof ServerPlayer player) reset(player);
    }

    /** Runs a native death with the dying entity recorded; an absorption write inside it is the death's, not an outside one. */
    public static void duringNativeDeath(LivingEntity entity, Runnable death) {
        LivingEntity previous = DYING.get();
        DYING.set(entity);
        try {
            death.run();
        } finally {
            DYING.set(previous);
        }
    }

    static boolean dying(LivingEntity entity) {
        return DYING.get() == entity;
    }

    /** A completed death ends the effects held on and by the entity. */
    public static void onLivingDeath(LivingEntity entity, DamageSource source) {
        ImmobilizationController.release(entity);
        AbsorptionPoolService.forget(entity);
        if (entity instanceof ServerPlayer player) {
            RecentHostileCombat.forget(player);
            reset(player);
        }
    }

    private static void reset(ServerPlayer player) {
        ATTACK_IDENTITY.remove(player.getUUID());
        MobilityMomentumEffects.spend(player);
    }
}
