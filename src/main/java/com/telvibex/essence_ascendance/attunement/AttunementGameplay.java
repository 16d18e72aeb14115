package com.telvibex.essence_ascendance.attunement;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import com.telvibex.essence_ascendance.gameplay.CombatOutcomes;
import com.telvibex.essence_ascendance.gameplay.CompanionOutcomes;
import com.telvibex.essence_ascendance.gameplay.SurvivalOutcomes;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.feline.Cat;

/** Server rules shared by every attunement outcome: action ids, eligibility and movement intent. */
public final class AttunementGameplay {
    private static final AtomicInteger SUPPRESSION = new AtomicInteger();
    private static final Map<UUID, Long> MOVEMENT_INTENT = new ConcurrentHashMap<>();

    /** Ends administrative suppression on close; closing twice ends it once. */
    public static final class OutcomeSuppression implements AutoCloseable {
        private boolean closed;

        private OutcomeSuppression() {
            SUPPRESSION.incrementAndGet();
        }

        @Override public void close() {
            if (closed) return;
            closed = true;
            SUPPRESSION.decrementAndGet();
        }
    }

    private AttunementGameplay() {
    }

    /** A fresh action id of the given kind, so each action is received once. */
    public static String action(String kind) {
        return kind + ':' + UUID.randomUUID();
    }

    /** The source text itself, or a name-based UUID of it when longer than 256 characters. */
    public static String sourceSignature(String source) {
        return source.length() <= 256 ? source
                : UUID.nameUUIDFromBytes(source.getBytes(StandardCharsets.UTF_8)).toString();
    }

    /** No outcome counts while an administrative action runs. */
    public static boolean eligible(ServerPlayer player) {
        return player != null && SUPPRESSION.get() == 0;
    }

    public static OutcomeSuppression suppressAdministrativeOutcomes() {
        return new OutcomeSuppression();
    }

    /** Records the client's movement intent; an inactive report clears it. */
    public static void setMovementIntent(ServerPlayer player, boolean active) {
        if (active) MOVEMENT_INTENT.put(player.getUUID(), (long) player.level().getServer().getTickCount());
        else MOVEMENT_INTENT.remove(player.getUUID());
    }

    /** True while the last active report is younger than the timeout. */
    public static boolean movementIntent(ServerPlayer player, int timeoutTicks) {
        Long reported = MOVEMENT_INTENT.get(player.getUUID());
        return reported != null && player.level().getServer().getTickCount() - reported < timeoutTicks;
    }

    /** One native damage pass, observed as a combat action of its own. */
    public static boolean damage(LivingEntity target, DamageSource source, float amount, BooleanSupplier original) {
        return CombatOutcomes.damage(target, source, action("damage"), original);
    }

    /**
     * A completed server-side death: the damage frame that caused it records the death, and a
     * player's life ends. Runs once per death, after the native death.
     */
    public static void defeated(LivingEntity entity, DamageSource source) {
        CombatOutcomes.death(entity, source);
        if (entity instanceof ServerPlayer player) SurvivalOutcomes.death(player);
    }

    /**
     * Each player tick observes the cats within 8 blocks (the reach a kill's cat facts use), so
     * their evidence stays continuous while a player is near.
     */
    public static void tick(ServerPlayer player) {
        for (Cat cat : player.level().getEntitiesOfClass(Cat.class, player.getBoundingBox().inflate(8.0), cat -> true)) {
            CompanionOutcomes.observe(cat);
        }
    }
}
