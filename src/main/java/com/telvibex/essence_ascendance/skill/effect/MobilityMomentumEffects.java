package com.telvibex.essence_ascendance.skill.effect;

import com.telvibex.essence_ascendance.skill.SkillIds;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/**
 * Momentum Vault's momentum: it builds by one each tick a player with the effective skill sprints,
 * up to the maximum, and is lost when the sprint ends or a swing spends it. At the maximum the
 * vault is available.
 */
public final class MobilityMomentumEffects {
    /** Ticks of sprint to fill momentum; no source fixes this number, one second is the plain choice. */
    static final double MAXIMUM = 20.0D;
    private static final Map<UUID, Double> AMOUNT = new ConcurrentHashMap<>();

    /** The momentum a caller observes; rushProtected is set while a rush shields it (no rush is granted yet). */
    public record Observation(double amount, double maximum, boolean rushProtected) {
    }

    private MobilityMomentumEffects() {
    }

    public static Observation observation(SkillEffectRuntime.Context context) {
        return new Observation(AMOUNT.getOrDefault(context.player().getUUID(), 0.0D), MAXIMUM, false);
    }

    public static boolean vaultAvailable(SkillEffectRuntime.Context context) {
        return context.isEffective(SkillIds.MOMENTUM_VAULT) && observation(context).amount() >= MAXIMUM;
    }

    static void tick(SkillEffectRuntime.Context context) {
        ServerPlayer player = context.player();
        if (context.isEffective(SkillIds.MOMENTUM_VAULT) && player.isSprinting()) {
            AMOUNT.merge(player.getUUID(), 1.0D, (a, b) -> Math.min(MAXIMUM, a + b));
        } else {
            spend(player);
        }
    }

    static void spend(ServerPlayer player) {
        AMOUNT.remove(player.getUUID());
    }
}
