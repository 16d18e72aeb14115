/*
 * Keeps per-server, per-player movement state on the server and feeds it into MovementSessions,
 * which turns it into MovementOutcome facts for one registered listener. beginMove and
 * completedMove bracket a single entity move so that a step-up onto a block can be kept as a
 * pending vault. moved then adds each position change to running totals and credits any vault
 * whose start and end match that move. Once per tick, tick packs the totals into a Frame, hands it
 * to the sessions and clears them. Glide, boost, rush and combat events go straight to the
 * sessions. A player who is ineligible, out of context or broken in continuity is rebaselined or
 * dropped, and dropping also notifies the reset listener.
 */
package com.telvibex.essence_ascendance.gameplay;

import com.telvibex.essence_ascendance.EssenceAscendance;
import com.telvibex.essence_ascendance.attunement.AttunementGameplay;
import com.telvibex.essence_ascendance.config.EssenceConfigManager;
import com.telvibex.essence_ascendance.movement.MovementAbilityRules;
import com.telvibex.essence_ascendance.movement.PlayerMotionTracker;
import com.telvibex.essence_ascendance.movement.TraversalService;
import com.telvibex.essence_ascendance.skill.SkillIds;
import com.telvibex.essence_ascendance.skill.effect.GuardMobilityController;
import com.telvibex.essence_ascendance.skill.effect.MobilityFlightEffects;
import com.telvibex.essence_ascendance.skill.effect.MobilityMomentumEffects;
import com.telvibex.essence_ascendance.skill.effect.SkillEffectRuntime;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class MovementOutcomes {
    /**
     * ensure refuses to create state for a new player once a server already holds this many, but
     * players already present keep theirs.
     */
    public static final int MAX_ACTORS = 256;
    /**
     * Weak keys let a server's entry go once nothing else holds that server, and each value maps
     * player ids to their accumulated State.
     */
    private static final Map<MinecraftServer, Map<UUID, State>> SERVERS = new WeakHashMap<>();
    /**
     * The flag is set when a player is refused for capacity, and it stays until clear or clearAll.
     * Every State created on that server afterwards starts out needing a maximum baseline.
     */
    private static final Map<MinecraftServer, Boolean> CAPACITY_OVERFLOW = new WeakHashMap<>();
    /**
     * Only one consumer may be set, and publish does nothing until it is.
     */
    private static BiConsumer<MinecraftServer, MovementOutcome> listener;
    private static BiConsumer<MinecraftServer, UUID> resetListener;

    private MovementOutcomes() {
    }

    /**
     * Holds what was gathered between two tick calls: where the first observed move started, the
     * last recorded end, the summed path lengths, whether every move qualified for surface
     * movement, and the pending vaults.
     */
    private static final class State {
        final MovementSessions sessions;
        String dimension;
        Vec3 before;
        Vec3 end;
        /**
         * Stays false until moved records a move, and the first recorded move since the last
         * consume sets before.
         */
        boolean observed;
        /**
         * Set when a move breaks continuity, so the next tick rebaselines instead of sampling.
         */
        boolean invalid;
        /**
         * Starts true so that the AND in moved turns false only when some move fails the surface
         * checks.
         */
        boolean surface = true;
        boolean maximumBaselineRequired;
        double horizontal;
        double spatial;
        final java.util.List<VaultMove> vaults = new java.util.ArrayList<>();

        State(ServerPlayer player) {
            // States made after a capacity refusal defer their maximum baseline to tick, rush or
            // baseline, each of which clears this flag.
            maximumBaselineRequired = CAPACITY_OVERFLOW.containsKey(player.level().getServer());
            // Starts motion tracking, which tick later reads through PlayerMotionTracker.sample.
            PlayerMotionTracker.track(player,
                    EssenceConfigManager.skillEffects().posture().movement());
            dimension = dimension(player);
            before = end = player.position();
            MinecraftServer server = player.level().getServer();
            // The server is captured here, so facts from these sessions are published against the
            // server the player had when the state was made.
            sessions = new MovementSessions(player.getUUID(),
                    () -> AttunementGameplay.action("movement"),
                    fact -> publish(server, fact));
        }

        /**
         * Restarts accumulation from the player's current position but leaves dimension alone,
         * because only baseline updates that.
         */
        void consumed(ServerPlayer player) {
            before = end = player.position();
            invalid = false;
            observed = false;
            surface = true;
            spatial = horizontal = 0;
            vaults.clear();
        }
    }

    /**
     * The obstacle is a block position packed with BlockPos.asLong.
     */
    public record VaultMove(Vec3 before, Vec3 end, long obstacle) {
    }

    /**
     * A snapshot taken before a move, where ordinaryStep is the step height without the vault
     * modifier and skillStep is the full maxUpStep.
     */
    public record MoveStart(Vec3 before, boolean grounded, double velocityY,
                            double ordinaryStep, double skillStep, AABB box) {
    }

    /**
     * A second registration throws IllegalStateException, and a null consumer throws
     * NullPointerException.
     */
    public static void register(BiConsumer<MinecraftServer, MovementOutcome> consumer) {
        if (listener != null) throw new IllegalStateException("Movement consumer already registered");
        listener = java.util.Objects.requireNonNull(consumer);
    }

    /**
     * Runtime failures in the consumer are logged rather than thrown, so a bad consumer cannot
     * abort the session or tick code that publishes.
     */
    private static void publish(MinecraftServer server, MovementOutcome fact) {
        if (listener != null) {
            try {
                listener.accept(server, fact);
            } catch (RuntimeException failure) {
                EssenceAscendance.LOGGER.error("Movement outcome delivery failed", failure);
            }
        }
    }

    public static void registerReset(BiConsumer<MinecraftServer, UUID> consumer) {
        if (resetListener != null) throw new IllegalStateException("Movement reset consumer already registered");
        resetListener = java.util.Objects.requireNonNull(consumer);
    }

    /**
     * Looks the state up without creating anything and returns null when the player has none.
     */
    private static State existing(ServerPlayer p) {
        Map<UUID, State> server = SERVERS.get(p.level().getServer());
        return server == null ? null : server.get(p.getUUID());
    }

    /**
     * For example, with 256 players stored, a 257th gets null and raises the overflow flag, while
     * one of the stored 256 gets its state back. The per-server map is created even when the
     * player is refused.
     */
    private static State ensure(ServerPlayer p) {
        Map<UUID, State> actors = SERVERS.computeIfAbsent(p.level().getServer(), ignored -> new HashMap<>());
        if (!actors.containsKey(p.getUUID()) && actors.size() >= MAX_ACTORS) {
            CAPACITY_OVERFLOW.put(p.level().getServer(), true);
            return null;
        }
        return actors.computeIfAbsent(p.getUUID(), ignored -> new State(p));
    }

    /**
     * Overworld game time serves as the clock here and in boost and combat, so ticks stay
     * comparable across dimensions.
     */
    public static void beginGlide(ServerPlayer p) {
        if (!AttunementGameplay.eligible(p)) return;
        State s = ensure(p);
        if (s != null)
            s.sessions.beginGlide(dimension(p), p.level().getServer().overworld().getGameTime(), position(p.position()));
    }

    /**
     * Never creates state, so a boost without an earlier glide or other tracked activity is
     * ignored.
     */
    public static void boost(ServerPlayer p) {
        State s = existing(p);
        if (s != null && AttunementGameplay.eligible(p))
            s.sessions.boost(dimension(p), p.level().getServer().overworld().getGameTime());
    }

    /**
     * Ineligible players are still given state and rebaselined, and that drops them again when
     * their momentum is zero. For eligible players, a maximum filled from below is reported as
     * such, while any other maximum is baselined from the current observation before the rush is
     * recorded.
     */
    public static void rush(SkillEffectRuntime.Context context, long expires,
                            boolean filledFromBelow) {
        ServerPlayer p = context.player();
        if (!AttunementGameplay.eligible(p)) {
            State s = ensure(p);
            if (s != null)
                baseline(p, s, MobilityMomentumEffects.observation(context), context.now());
            return;
        }
        State s = ensure(p);
        if (s != null) {
            MobilityMomentumEffects.Observation momentum =
                    MobilityMomentumEffects.observation(context);
            if (filledFromBelow) s.sessions.maximumWasBelow();
            else s.sessions.baselineMaximum(momentum.amount(), momentum.maximum());
            s.maximumBaselineRequired = false;
            s.sessions.rush(expires);
        }
    }

    /**
     * Runs after the player's position changes and adds that move to the totals. No observation
     * context resets the player entirely, and an ineligible player is only rebaselined.
     */
    public static void moved(ServerPlayer p, Vec3 before, String dimension) {
        State s = existing(p);
        if (s == null) return;
        SkillEffectRuntime.Context context = SkillEffectRuntime.observationContext(p);
        if (context == null) {
            reset(p);
            return;
        }
        if (!AttunementGameplay.eligible(p)) {
            baseline(p, s, MobilityMomentumEffects.observation(context), context.now());
            return;
        }
        Vec3 after = p.position();
        Vec3 delta = after.subtract(before);
        double maximum =
                context.settings().posture().movement().maximumDisplacement();
        // A move must continue from the last recorded end point in the same dimension and stay within the cap
        if (!dimension.equals(dimension(p)) || !s.dimension.equals(dimension)
                || !Double.isFinite(delta.lengthSqr()) || delta.length() > maximum
                || s.spatial + delta.length() > maximum
                || s.end.distanceTo(before) > 1e-7) {
            // The move is left out of the totals, and the flag stays set until tick rebaselines.
            s.invalid = true;
            return;
        }
        // The first move after a consume fixes the start point that the next Frame reports.
        if (!s.observed) s.before = before;
        s.observed = true;
        s.end = after;
        s.horizontal += delta.horizontalDistance();
        s.spatial += delta.length();
        // One failing move clears surface for the rest of this tick's moves.
        s.surface &= context.isEffective(SkillIds.SURFACE_TENSION) && p.isSprinting()
                && !p.isShiftKeyDown() && TraversalService.nativeMovement(p) && p.onGround()
                && TraversalService.exposedWaterRoute(p, before, after);
        // A pending vault counts only if this move starts and ends within 1e-6 of where
        // completedMove saw it. Every pending vault is cleared afterwards, so one that does not
        // match is lost.
        for (VaultMove vault : s.vaults)
            if (vault.end().distanceTo(after) <= 1e-6 && vault.before().distanceTo(before) <= 1e-6)
                s.sessions.vault(vault.obstacle());
        s.vaults.clear();
    }

    /**
     * Runs once per tick, and state is created here only when the player owns wings, has momentum
     * above zero, or is sprinting with Surface Tension in effect. Ineligibility, an invalid move
     * or a dimension change leads to a rebaseline and no sample.
     */
    public static void tick(SkillEffectRuntime.Context context) {
        ServerPlayer p = context.player();
        MobilityMomentumEffects.Observation snapshot =
                MobilityMomentumEffects.observation(context);
        boolean wings = MobilityFlightEffects.ownedWings(context);
        boolean surface = context.isEffective(SkillIds.SURFACE_TENSION) && p.isSprinting();
        State s = existing(p);
        if (s == null && (wings || snapshot.amount() > 0 || surface)) s = ensure(p);
        if (s == null) return;
        if (!AttunementGameplay.eligible(p)) {
            baseline(p, s, snapshot, context.now());
            return;
        }
        if (s.invalid || !s.dimension.equals(dimension(p))) {
            baseline(p, s, snapshot, context.now());
            return;
        }
        // This is where a state made after a capacity refusal takes its deferred maximum baseline.
        if (s.maximumBaselineRequired) {
            s.sessions.baselineMaximum(snapshot.amount(), snapshot.maximum());
            s.maximumBaselineRequired = false;
        }
        // Native movement excludes riding, ability flight, sleeping, climbing, lava and
        // levitation.
        boolean nativeMode = !p.isPassenger() && !p.getAbilities().flying && !p.isSleeping()
                && !p.onClimbable() && !p.isInLava() && !p.hasEffect(MobEffects.LEVITATION);
        boolean airborne = nativeMode && !p.isInWater();
        // With the current position as both ends, this tests whether the spot the player stands on
        // is an exposed water route.
        boolean supportedWater = surface && TraversalService.exposedWaterRoute(p, p.position(), p.position());
        boolean sprint = p.isSprinting() && !p.isShiftKeyDown() && nativeMode
                && !p.isFallFlying() && (!p.isInWater() || supportedWater)
                && AttunementGameplay.movementIntent(p,
                context.settings().posture().movement().intentTimeoutTicks());
        PlayerMotionTracker.Sample motion = PlayerMotionTracker.sample(p);
        // Momentum counts only for intentional motion that has no discontinuity and is not forced
        // by something other than a jump.
        boolean momentumMovement = !motion.discontinuity() && !PlayerMotionTracker.nonJumpForced(p)
                && motion.intentional();
        s.sessions.sample(new MovementSessions.Frame(dimension(p), context.now(),
                position(s.before), position(p.position()), s.observed, s.horizontal, s.spatial,
                context.settings().posture().movement().maximumDisplacement(), true,
                airborne, MovementAbilityRules.supported(p), wings, sprint, snapshot.amount(),
                snapshot.maximum(), s.surface && surface && supportedWater,
                momentumMovement, snapshot.rushProtected()));
        // Consuming after the sample makes the next tick's moves start fresh from the current
        // position.
        s.consumed(p);
        // The state is dropped once no session is active, momentum is zero and no surface sprint
        // is under way, which also notifies the reset listener.
        if (!s.sessions.active() && snapshot.amount() <= 0 && !surface) reset(p);
    }

    /**
     * Only Damage from a glaive counts, and its contact distance must be finite and non-negative
     * and its loss above zero. The player must be in native movement, out of water and not held up
     * by MovementAbilityRules.supported.
     */
    public static void combat(ServerPlayer p, CombatOutcome fact) {
        if (!(fact instanceof CombatOutcome.Damage damage)) return;
        if (!damage.context().weapon().glaive() || !Double.isFinite(damage.contactDistance())
                || damage.contactDistance() < 0 || damage.loss() <= 0) return;
        State s = existing(p);
        if (s == null || !AttunementGameplay.eligible(p) || p.isPassenger()
                || p.getAbilities().flying
                || p.isInWater() || p.onClimbable() || p.isSleeping()
                || p.hasEffect(MobEffects.LEVITATION) || p.isInLava()
                || MovementAbilityRules.supported(p)) return;
        if (!s.dimension.equals(dimension(p))) return;
        s.sessions.hit(dimension(p), p.level().getServer().overworld().getGameTime(), fact.context().actionId());
    }

    /**
     * Returns null unless a player moves by their own input while a vault is available and the
     * vault modifier is applied, and a null start makes completedMove return at once.
     */
    public static MoveStart beginMove(Entity entity, MoverType type) {
        if (!(entity instanceof ServerPlayer p) || type != MoverType.PLAYER
                || !AttunementGameplay.eligible(p)) return null;
        SkillEffectRuntime.Context context = SkillEffectRuntime.observationContext(p);
        if (context == null || !MobilityMomentumEffects.vaultAvailable(context)) return null;
        AttributeInstance attribute = p.getAttribute(Attributes.STEP_HEIGHT);
        if (attribute == null || attribute.getModifier(SkillIds.MOMENTUM_VAULT) == null) return null;
        // Step height the player would have without the vault modifier
        double subtotal = attribute.getBaseValue();
        double base = 1;
        double total = 1;
        for (AttributeModifier modifier : attribute.getModifiers()) {
            if (modifier.id().equals(SkillIds.MOMENTUM_VAULT)) continue;
            switch (modifier.operation()) {
                case ADD_VALUE -> subtotal += modifier.amount();
                case ADD_MULTIPLIED_BASE -> base += modifier.amount();
                case ADD_MULTIPLIED_TOTAL -> total *= 1 + modifier.amount();
            }
        }
        double ordinary = GuardMobilityController.stepHeight(p, (float) (subtotal * base * total));
        // maxUpStep still includes the vault modifier, so it gives the ceiling a vault may climb.
        return new MoveStart(p.position(), p.onGround(), p.getDeltaMovement().y, ordinary,
                p.maxUpStep(), p.getBoundingBox());
    }

    public static void completedMove(Entity entity, MoveStart start) {
        if (start == null || !(entity instanceof ServerPlayer p)) return;
        Vec3 after = p.position();
        double rise = after.y - start.before().y;
        // Only a grounded step higher than the ordinary step and within the skill step counts as a vault
        if (!start.grounded() || start.velocityY() > 0 || rise <= start.ordinaryStep() + 1e-6
                || rise > start.skillStep() + 1e-6
                || after.subtract(start.before()).horizontalDistance() <= 1e-6
                || !TraversalService.nativeMovement(p)) return;
        // Shifting the starting box to the final x and z at the starting height tests for a real
        // step-up. If that box fits, nothing blocked the feet, and if the box lowered by 0.05
        // after the move fits, the player is not standing on anything.
        AABB atFoot = start.box().move(after.x - start.before().x, 0, after.z - start.before().z);
        if (p.level().noCollision(p, atFoot)
                || p.level().noCollision(p, p.getBoundingBox().move(0, -0.05, 0))) return;
        // The probe height sits just above the ordinary step but below the rise. For example,
        // start y 64, ordinary 0.6 and rise 1.0 give min(0.99999, 0.6001), which is y 64.6001 and
        // so probes the block at y 64.
        BlockPos obstacle = BlockPos.containing(after.x,
                start.before().y + Math.min(rise - 1e-5, start.ordinaryStep() + 0.0001), after.z);
        BlockState block = p.level().getBlockState(obstacle);
        // The obstacle must be a solid block with a collision shape and no fluid.
        if (block.getCollisionShape(p.level(), obstacle).isEmpty() || !block.getFluidState().isEmpty()) return;
        State s = existing(p);
        // At most 64 vaults wait for the next moved call, and further ones are dropped.
        if (s != null && s.vaults.size() < 64)
            s.vaults.add(new VaultMove(start.before(), after, obstacle.asLong()));
    }

    /**
     * Also removes a server's map once it is empty. The reset listener is notified even when the
     * player had no state.
     */
    public static void reset(ServerPlayer p) {
        Map<UUID, State> actors = SERVERS.get(p.level().getServer());
        if (actors != null) {
            actors.remove(p.getUUID());
            if (actors.isEmpty()) SERVERS.remove(p.level().getServer());
        }
        resetCheckpoints(p);
    }

    private static void resetCheckpoints(ServerPlayer p) {
        if (resetListener != null) {
            try {
                resetListener.accept(p.level().getServer(), p.getUUID());
            } catch (RuntimeException failure) {
                EssenceAscendance.LOGGER.error("Movement reset observation failed", failure);
            }
        }
    }

    /**
     * Takes the current momentum as the new baseline, adopts the current dimension and restarts
     * accumulation. Zero momentum then drops the state entirely, while otherwise only the reset
     * listener is told.
     */
    private static void baseline(ServerPlayer p, State state,
                                 MobilityMomentumEffects.Observation momentum, long tick) {
        state.sessions.baselineMomentum(dimension(p), tick, momentum.amount(),
                momentum.maximum());
        state.maximumBaselineRequired = false;
        state.dimension = dimension(p);
        state.consumed(p);
        if (momentum.amount() <= 0) reset(p);
        else resetCheckpoints(p);
    }

    /**
     * Forgets both the player states and the overflow flag for one server.
     */
    public static void clear(MinecraftServer server) {
        SERVERS.remove(server);
        CAPACITY_OVERFLOW.remove(server);
    }

    public static void clearAll() {
        SERVERS.clear();
        CAPACITY_OVERFLOW.clear();
    }

    private static MovementSessions.Position position(Vec3 p) {
        return new MovementSessions.Position(p.x, p.y, p.z);
    }

    /**
     * The dimension's resource identifier as a string is what every dimension comparison in this
     * class uses.
     */
    private static String dimension(ServerPlayer p) {
        return p.level().dimension().identifier().toString();
    }
}
