/*
 * Turns server-side events from a rod pull into trajectory records and publishes the resulting
 * RodOutcome facts. Each server has its own RodTrajectoryTracker, created by the first eligible
 * force in forced(). Hooks for release, damage, item touch and pickup, merging, removal and
 * teleport, plus the per-player tick, feed observations into that tracker. The tracker reports
 * finished outcomes through callbacks that end in publish(), which hands them to the single
 * consumer set by register(). Every hook other than forced() only looks up an existing tracker, so
 * nothing is recorded for a server until a pull has started there.
 */
package com.telvibex.essence_ascendance.gameplay;

import com.telvibex.essence_ascendance.EssenceAscendance;
import com.telvibex.essence_ascendance.attunement.AttunementGameplay;
import com.telvibex.essence_ascendance.config.EssenceConfigManager;
import com.telvibex.essence_ascendance.config.PostureBalanceSettings;
import com.telvibex.essence_ascendance.gathering.AscendanceFishingService;
import com.telvibex.essence_ascendance.gathering.RodAttachmentState;
import com.telvibex.essence_ascendance.gathering.RodHookAccess;

import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

/** Server-only facts from the vanilla rod, entities, movement, and damage events. */
public final class RodOutcomes {
    /**
     * Weakly keyed by server, so a tracker can go once its server is unreachable; clear() removes
     * it at once. Only tracker(), called from forced(), ever adds an entry.
     */
    private static final Map<MinecraftServer, RodTrajectoryTracker> TRACKERS = new WeakHashMap<>();
    /**
     * Set once through register(); while it is null, publish() drops every fact silently.
     */
    private static BiConsumer<MinecraftServer, RodOutcome> listener;

    private RodOutcomes() {
    }

    public static void register(BiConsumer<MinecraftServer, RodOutcome> consumer) {
        // A second registration throws, and requireNonNull rejects a null consumer, so the
        // listener is either unset or fixed for the rest of the run.
        if (listener != null) throw new IllegalStateException("Rod consumer already registered");
        listener = Objects.requireNonNull(consumer);
    }

    private static RodTrajectoryTracker tracker(MinecraftServer server) {
        return TRACKERS.computeIfAbsent(server, ignored -> new RodTrajectoryTracker());
    }

    /**
     * Uses overworld game time, so facts from any dimension share one clock for pruning and
     * ordering.
     */
    private static long now(MinecraftServer server) {
        return server.overworld().getGameTime();
    }

    private static String dimension(Entity entity) {
        return entity.level().dimension().identifier().toString();
    }

    private static RodTrajectoryTracker.Point point(Vec3 vec) {
        return new RodTrajectoryTracker.Point(vec.x, vec.y, vec.z);
    }

    private static Vec3 vec(RodTrajectoryTracker.Point point) {
        return new Vec3(point.x(), point.y(), point.z());
    }

    /**
     * Listener failures are logged and swallowed so that a faulty consumer cannot break the game
     * hook that triggered delivery.
     */
    private static void publish(MinecraftServer server, RodOutcome fact) {
        if (listener == null) return;
        try {
            listener.accept(server, fact);
        } catch (RuntimeException failure) {
            EssenceAscendance.LOGGER.error("Rod outcome delivery failed", failure);
        }
    }

    /**
     * Starts tracking on the first eligible force of a cast. An anchor force records no target; a
     * non-anchor force is eligible only when the moved entity is the attached target. Later forces
     * on the same state return early, so the first origin stays fixed.
     */
    public static void forced(ServerPlayer player, FishingHook hook, RodAttachmentState state,
                              Entity moved, boolean anchor, Vec3 force) {
        boolean eligible = state.survivalCast && state.survivalAttachment
                && (anchor || Objects.equals(state.attachedTarget, moved.getUUID()))
                && AttunementGameplay.eligible(player);
        RodTrajectoryTracker existing = TRACKERS.get(player.level().getServer());
        if (!eligible) {
            state.observedPull = true; // recognized-but-ineligible is terminal, not a valid first pull
            // An existing tracker is told about the ineligible force for this actor and target; no
            // tracker is created for it.
            if (existing != null) existing.eligibleForce(player.getUUID(), anchor ? null : moved.getUUID(), false);
            return;
        }
        if (state.observedPull) return; // the first valid force owns the action identity
        state.observedPull = true;
        state.pullAction = AttunementGameplay.action("rod_pull");
        boolean hostile = moved instanceof Enemy && !player.isAlliedTo(moved);
        // Distance from the eye to the nearest point of the target's box, not to its centre; an
        // anchor pull records zero.
        double initialRange = anchor
                ? 0.0
                : Math.sqrt(moved.getBoundingBox().distanceToSqr(player.getEyePosition()));
        // For an attached item, the stored attachment range replaces the measured distance, so the
        // item's range stays as it was at attachment.
        if (moved instanceof ItemEntity && Objects.equals(state.attachedTarget, moved.getUUID()))
            initialRange = state.attachedRange;
        // The water flag is set only for anchor pulls and tests the player's feet. force.y > 0
        // records an upward pull, and tickCount is kept so that tick() can ignore ground contact
        // until the target has ticked past this moment.
        var origin = new RodTrajectoryTracker.Origin(
                state.pullAction,
                player.getUUID(),
                hook.getUUID(),
                anchor ? null : moved.getUUID(),
                dimension(player),
                now(player.level().getServer()),
                point(moved.position()),
                point(player.getEyePosition()),
                anchor,
                hostile,
                moved instanceof ItemEntity,
                initialRange,
                anchor && exposedWater(player, player.position()),
                force.y > 0.0,
                moved.tickCount
        );
        // This is the only place a tracker is created for a server.
        tracker(player.level().getServer()).start(origin, true);
    }

    public static void released(ServerPlayer player, FishingHook hook) {
        RodTrajectoryTracker tracker = TRACKERS.get(player.level().getServer());
        if (tracker == null) return;
        // Sample the final player route before the release is recorded.
        tick(player, true);
        Entity target = hook.getHookedIn();
        // The hooked entity's position is null when nothing is hooked at release.
        tracker.release(
                player.getUUID(),
                hook.getUUID(),
                now(player.level().getServer()),
                target == null ? null : point(target.position())
        );
    }

    public static void forget(ServerPlayer player) {
        RodTrajectoryTracker tracker = TRACKERS.get(player.level().getServer());
        if (tracker != null) tracker.forget(player.getUUID());
    }

    /**
     * Drops the whole server's tracking state at once; any later hook finds no tracker and does
     * nothing.
     */
    public static void clear(MinecraftServer server) {
        TRACKERS.remove(server);
    }

    public static void merged(ItemEntity first, ItemEntity second, int firstBefore, int secondBefore) {
        // Only same-level merges on the server are forwarded, together with both stack counts
        // before and after the merge.
        if (first.level().isClientSide() || first.level() != second.level()) return;
        RodTrajectoryTracker tracker = TRACKERS.get(first.level().getServer());
        if (tracker != null) tracker.merged(
                first.getUUID(), second.getUUID(), firstBefore, secondBefore,
                first.getItem().getCount(), second.getItem().getCount());
    }

    /**
     * Any outside impulse is handled like a removal, ending attribution for that entity.
     */
    public static void competingImpulse(Entity entity) {
        if (entity.level().isClientSide()) return;
        RodTrajectoryTracker tracker = TRACKERS.get(entity.level().getServer());
        if (tracker != null) tracker.removed(entity.getUUID());
    }

    public static void removed(Entity entity) {
        if (entity.level().isClientSide()) return;
        MinecraftServer server = entity.level().getServer();
        RodTrajectoryTracker tracker = TRACKERS.get(server);
        if (tracker == null) return;
        // A hook is not a LivingEntity, so removing one also reaches the removed(UUID) call below.
        if (entity instanceof FishingHook) tracker.hookRemoved(entity.getUUID());
        // A living target removal without death clears attribution. Living
        // death is reported through the damage hook instead.
        if (!(entity instanceof LivingEntity living) || living.isAlive())
            tracker.removed(entity.getUUID());
    }

    /**
     * Teleporting drops the entity as a tracked target; for a player it also forgets everything
     * that player started.
     */
    public static void teleported(Entity entity) {
        if (entity.level().isClientSide()) return;
        RodTrajectoryTracker tracker = TRACKERS.get(entity.level().getServer());
        if (tracker != null) {
            tracker.removed(entity.getUUID());
            if (entity instanceof ServerPlayer player) tracker.forget(player.getUUID());
        }
    }

    /**
     * Only real, positive losses on the server for an entity that is already a tracked target are
     * considered.
     */
    public static void committedDamage(LivingEntity target, DamageSource source,
                                       double loss, boolean death) {
        if (loss <= 0.0 || target.level().isClientSide()) return;
        MinecraftServer server = target.level().getServer();
        RodTrajectoryTracker tracker = TRACKERS.get(server);
        if (tracker == null) return;
        RodTrajectoryTracker.Origin origin = tracker.target(target.getUUID());
        if (origin == null) return;
        ServerPlayer originActor = server.getPlayerList().getPlayer(origin.actor());
        // If the pulling actor is now ineligible or in another level, attribution ends instead of
        // being credited.
        if (!AttunementGameplay.eligible(originActor)
                || originActor.level() != target.level()) {
            tracker.removed(target.getUUID());
            return;
        }
        // Non-fall damage marks the target as damaged; a non-lethal fall marks a landing. A lethal
        // fall makes neither call and goes straight to died with fall=true.
        boolean fall = source.is(DamageTypes.FALL);
        if (!fall) tracker.damaged(target.getUUID(), false);
        if (fall && !death) tracker.landed(target.getUUID());
        if (death) tracker.died(target.getUUID(), dimension(target), now(server), fall,
                point(target.position()),
                EssenceConfigManager.skillEffects().posture().movement().maximumDisplacement(),
                fact -> {
                    // Eligibility and level are checked again when the fact is delivered, since
                    // the actor may have changed before the tracker settles the death.
                    ServerPlayer actor = server.getPlayerList().getPlayer(fact.actor());
                    if (AttunementGameplay.eligible(actor)
                            && actor.level() == target.level()) publish(server, fact);
                });
    }

    /**
     * An item counts as arrived only for the player who pulled it, only while that item is still
     * present, and only after a release or during an active pull.
     */
    public static void itemTouch(ItemEntity item, Player touching) {
        if (!(touching instanceof ServerPlayer player)
                || !AttunementGameplay.eligible(player)
                || item.isRemoved()
                || !item.isAlive()) return;
        RodTrajectoryTracker tracker = TRACKERS.get(player.level().getServer());
        if (tracker == null) return;
        RodTrajectoryTracker.Origin origin = tracker.target(item.getUUID());
        if (origin == null || !origin.actor().equals(player.getUUID())
                || item.level() != player.level()) return;
        // Only a released or still actively pulled item counts as an arrival.
        if (!tracker.released(item.getUUID(), false)
                && !activePull(player, origin, false)) return;
        // The player's box is widened by 1 on each horizontal side but not vertically; a 0.6-wide
        // player gives a 2.6-wide pickup area.
        AABB pickup = player.getBoundingBox().inflate(1.0, 0.0, 1.0);
        if (!item.getBoundingBox().intersects(pickup)) return;
        tracker.arrived(
                item.getUUID(), player.getUUID(), dimension(item),
                now(player.level().getServer()), point(item.position()),
                EssenceConfigManager.skillEffects().posture().movement().maximumDisplacement(),
                fact -> publish(player.level().getServer(), fact)
        );
    }

    public static void itemPickup(ItemEntity item, Player picker, int before) {
        if (item.level().isClientSide()) return;
        RodTrajectoryTracker tracker = TRACKERS.get(item.level().getServer());
        // Forwards the stack count from before the pickup and the count left on the item
        // afterwards.
        if (tracker != null) tracker.pickedUp(item.getUUID(), picker.getUUID(), before, item.getItem().getCount());
    }

    public static void tick(ServerPlayer player) {
        tick(player, false);
    }

    /**
     * The checkpoint is true only when called from released(). Expired records are pruned first,
     * and an ineligible player loses all of their tracking before any sample is taken.
     */
    private static void tick(ServerPlayer player, boolean checkpoint) {
        RodTrajectoryTracker tracker = TRACKERS.get(player.level().getServer());
        if (tracker == null) return;
        long now = now(player.level().getServer());
        tracker.prune(now);
        if (!AttunementGameplay.eligible(player)) {
            tracker.forget(player.getUUID());
            return;
        }
        PostureBalanceSettings.Movement policy = EssenceConfigManager.skillEffects().posture().movement();
        RodTrajectoryTracker.Origin anchor = tracker.anchor(player.getUUID());
        if (anchor != null) {
            // The previous anchor point is needed to trace a water route; on the first sample it
            // is null and water is reported as false.
            RodTrajectoryTracker.Point previous = tracker.last(player.getUUID(), true);
            boolean forbidden = player.isPassenger()
                    || player.getAbilities().flying
                    || player.isFallFlying()
                    || player.isSleeping()
                    // Rod pull is the only recognized anchor displacement authority.
                    || (!tracker.released(player.getUUID(), true)
                        && !activePull(player, anchor, checkpoint));
            boolean water = previous != null
                    && exposedWaterRoute(player, vec(previous), player.position());
            boolean supported = supportedDry(player);
            tracker.sampleAnchor(
                    player.getUUID(), dimension(player), now, point(player.position()),
                    policy.maximumDisplacement(), forbidden, water, supported, checkpoint,
                    fact -> publish(player.level().getServer(), fact)
            );
        }
        // Targets that are gone, dead or now in another level are dropped instead of sampled.
        for (RodTrajectoryTracker.Origin origin : tracker.targets(player.getUUID())) {
            Entity target = player.level().getEntity(origin.target());
            if (target == null
                    || !target.isAlive()
                    || target.isRemoved()
                    || target.level() != player.level()) {
                tracker.removed(origin.target());
                continue;
            }
            boolean forbidden = target.isPassenger()
                    || target.isVehicle()
                    || (target instanceof LivingEntity living && living.isFallFlying())
                    || (!tracker.released(origin.target(), false)
                        && !activePull(player, origin, checkpoint));
            // Items arrive when they overlap the pickup area; other entities arrive when their box
            // is within interaction reach of the eyes. The squares are compared, so a reach of 3
            // means distanceToSqr <= 9.
            boolean arrival;
            if (origin.item()) {
                AABB pickup = player.getBoundingBox().inflate(1.0, 0.0, 1.0);
                arrival = target.getBoundingBox().intersects(pickup);
            } else {
                double reach = player.getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE);
                arrival = target.getBoundingBox()
                        .distanceToSqr(player.getEyePosition()) <= reach * reach;
            }
            // Ground contact counts only after the target has ticked past the tick recorded at the
            // start, so a target that was already standing when the pull began does not register a
            // landing at once.
            tracker.sampleTarget(
                    origin.target(), dimension(target), now, point(target.position()),
                    policy.maximumDisplacement(), forbidden,
                    target.onGround() && target.tickCount > origin.entityTick(),
                    target.isInWater() || target.isInLava(),
                    arrival, checkpoint,
                    fact -> publish(player.level().getServer(), fact)
            );
        }
    }

    /**
     * Confirms that the player's current hook is the one from the origin and that it is still
     * valid. For an anchor pull the attachment must be 1; for a target pull, the hooked entity
     * must be the origin's target.
     */
    private static boolean activePull(ServerPlayer player,
                                      RodTrajectoryTracker.Origin origin,
                                      boolean releasing) {
        if (!(player.fishing instanceof RodHookAccess access)
                || !player.fishing.getUUID().equals(origin.hook())
                || !AscendanceFishingService.valid(player, player.fishing))
            return false;
        RodAttachmentState state = access.essenceAscendance$rodState();
        if (origin.anchor()) {
            if (access.essenceAscendance$attachment() != 1) return false;
        } else if (player.fishing.getHookedIn() == null
                || !player.fishing.getHookedIn().getUUID().equals(origin.target()))
            return false;
        // This uses the player's level time, not the overworld clock from now().
        long tick = player.level().getGameTime();
        // The force must belong to the same action and must have come this tick or the one before;
        // at tick 100, only 99 or 100 pass. The held input must not be in the future and must be
        // no older than intentTimeoutTicks.
        return Objects.equals(state.pullAction, origin.action())
                && (state.pulling || releasing)
                && state.lastForceTick >= tick - 1L
                && state.lastForceTick <= tick
                // The held "use" input must be recent enough to authorize the sample.
                && tick >= state.lastHeldInputTick
                && tick - state.lastHeldInputTick
                <= EssenceConfigManager.skillEffects().posture().movement().intentTimeoutTicks();
    }

    /**
     * True only when the player is on the ground outside water and lava and a solid collision box
     * touches a thin slice just below the feet. Liquid blocks are skipped even if they have a
     * collision shape.
     */
    public static boolean supportedDry(ServerPlayer player) {
        if (!player.onGround() || player.isInWater() || player.isInLava()) return false;
        AABB feet = player.getBoundingBox().move(0.0, -0.05, 0.0);
        // The slice is 0.051 tall and starts 0.05 below the feet, so it reaches just past the
        // bottom of the player's box.
        AABB slice = new AABB(
                feet.minX, feet.minY, feet.minZ,
                feet.maxX, feet.minY + 0.051, feet.maxZ
        );
        // Subtracting 1.0e-7 keeps a box edge that lies exactly on a block boundary from reaching
        // into the next block; maxX 11.0 stays in block 10.
        for (BlockPos pos : BlockPos.betweenClosed(
                BlockPos.containing(slice.minX, slice.minY, slice.minZ),
                BlockPos.containing(slice.maxX - 1.0e-7, slice.maxY, slice.maxZ - 1.0e-7)
        )) {
            BlockState block = player.level().getBlockState(pos);
            if (block.getBlock() instanceof LiquidBlock) continue;
            if (block.getCollisionShape(player.level(), pos, CollisionContext.empty())
                    .toAabbs().stream().anyMatch(box -> box.move(pos).intersects(slice))) return true;
        }
        return false;
    }

    /**
     * Rejects non-finite or over-long moves. It then samples every 0.5 blocks or less, both ends
     * included, and each sample must be exposed water; a move of 1.3 gives 3 steps and 4 samples.
     */
    public static boolean exposedWaterRoute(ServerPlayer player, Vec3 from, Vec3 to) {
        double length = to.subtract(from).length();
        if (!Double.isFinite(length)
                || length > EssenceConfigManager.skillEffects().posture().movement().maximumDisplacement())
            return false;
        int steps = Math.max(1, (int) Math.ceil(length / 0.5));
        // Caps the work at 1024 steps, which is 512 blocks of route.
        if (steps > 1024) return false;
        for (int index = 0; index <= steps; index++) {
            if (!exposedWater(player, from.lerp(to, index / (double) steps))) return false;
        }
        // Even a route that stays on the water surface fails once the player's eyes are under
        // water.
        return !player.isEyeInFluid(FluidTags.WATER);
    }

    /**
     * Only loaded columns count. The top surface block must be a water LiquidBlock with no fluid
     * and no collision shape above it, and the point must sit within 0.05 below the water surface
     * or above it.
     */
    private static boolean exposedWater(ServerPlayer player, Vec3 at) {
        BlockPos column = BlockPos.containing(at);
        if (!player.level().hasChunkAt(column)) return false;
        // Subtracting 1 turns the heightmap value, which is the first free position, into the
        // topmost block.
        int top = player.level()
                .getHeight(Heightmap.Types.WORLD_SURFACE, column.getX(), column.getZ()) - 1;
        BlockPos pos = new BlockPos(column.getX(), top, column.getZ());
        BlockState block = player.level().getBlockState(pos);
        FluidState fluid = block.getFluidState();
        return block.getBlock() instanceof LiquidBlock
                && fluid.is(FluidTags.WATER)
                && player.level().getFluidState(pos.above()).isEmpty()
                && player.level().getBlockState(pos.above())
                .getCollisionShape(player.level(), pos.above()).isEmpty()
                && at.y >= pos.getY() + fluid.getHeight(player.level(), pos) - 0.05;
    }
}
