/*
 * Runs the server side of a grappling rod whose hook holds onto a block or an entity and pulls
 * while the use input is held, and speeds up vanilla's bite timers. Each tick, tickAttachment
 * checks that the cast is still valid and pins the hook to its anchor or target. While pulling, it
 * applies at most one force per game tick, tracks water-skiing distance and wears the rod.
 * heldInput refreshes the held-input tick that this timeout reads, and ends the pull on release.
 * beforeBiteTick must run before vanilla's countdown and afterBiteTick after it, because the
 * second reads what the first recorded. Per-cast data lives in the RodAttachmentState reached
 * through the hook's RodHookAccess.
 */
package com.telvibex.essence_ascendance.gathering;

import com.telvibex.essence_ascendance.config.EssenceConfigManager;
import com.telvibex.essence_ascendance.config.FishingRodBalanceSettings;
import com.telvibex.essence_ascendance.config.PostureBalanceSettings;
import com.telvibex.essence_ascendance.equipment.EquipmentFishingRodService;
import com.telvibex.essence_ascendance.equipment.EquipmentTierData;
import com.telvibex.essence_ascendance.gameplay.RodOutcomes;
import com.telvibex.essence_ascendance.movement.PlayerMotionTracker;
import com.telvibex.essence_ascendance.movement.TraversalService;
import com.telvibex.essence_ascendance.network.RodForcePayload;
import com.telvibex.essence_ascendance.skill.effect.CrowdControlEligibility;
import com.telvibex.essence_ascendance.skill.effect.ImmobilizationController;
import com.telvibex.essence_ascendance.config.GatheringBalanceSettings;
import com.telvibex.essence_ascendance.skill.SkillIds;
import com.telvibex.essence_ascendance.skill.balance.SkillRankEffectScaling;
import com.telvibex.essence_ascendance.skill.effect.SkillEffectRuntime;

import java.util.Map;
import java.util.function.IntConsumer;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.entity.vehicle.boat.Boat;
import net.minecraft.world.entity.vehicle.minecart.AbstractMinecart;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class AscendanceFishingService {
    private AscendanceFishingService() {
    }

    /**
     * A hook counts as valid only while every cast condition still holds: config ready, owner
     * alive and not a spectator, same level, and the owner's current fishing hook is this one. The
     * cast stack must be the very same instance in the cast hand, at the cast-time tier and still
     * functional, and the hook must be within rod range.
     */
    public static boolean valid(ServerPlayer player, FishingHook hook) {
        // A zero rod hand is treated as a hook outside this rod logic, so such a hook is never
        // valid.
        if (!(hook instanceof RodHookAccess access) || access.essenceAscendance$rodHand() == 0) {
            return false;
        }
        RodAttachmentState state = access.essenceAscendance$rodState();
        if (!EssenceConfigManager.authoritativeReady() || state.hand == null || state.castStack == null || !player.isAlive()
                || player.isRemoved() || player.isSpectator() || hook.isRemoved() || player.level() != hook.level()
                || player.fishing != hook
                || state.castContext == null || EquipmentTierData.tier(state.castStack) != state.castContext.itemTier()
                || player.getItemInHand(state.hand) != state.castStack || !EquipmentFishingRodService.functional(state.castStack)) {
            return false;
        }
        EquipmentFishingRodService.Context context = EquipmentFishingRodService.context(player, state.castStack);
        // Squared distances are compared. For example, a range of 20 allows a distanceSqr of up to
        // 400.
        return hook.distanceToSqr(player) <= context.baseline().range() * context.baseline().range();
    }

    /**
     * Only alive, non-spectator entities in the owner's level may be pulled, and only if they are
     * not riding, not carrying riders, not the owner and not tagged immune. Living ones must also
     * not be armor stands and must pass canControl. Non-living ones pass only as boats, minecarts
     * or dropped items.
     */
    public static boolean movable(ServerPlayer owner, Entity target) {
        if (target == null || target == owner || !target.isAlive() || target.isRemoved() || target.isSpectator()
                || target.level() != owner.level() || target.isPassenger() || target.isVehicle()
                || target.getType().builtInRegistryHolder().is(CrowdControlEligibility.IMMUNE)) {
            return false;
        }
        if (target instanceof LivingEntity living) {
            return !(living instanceof ArmorStand) && CrowdControlEligibility.canControl(owner, living);
        }
        return target instanceof Boat || target instanceof AbstractMinecart || target instanceof ItemEntity;
    }

    public static void tickAttachment(FishingHook hook, RodHookAccess access) {
        // The client only pins the hook visually. Validation, forces and discards happen on the
        // server.
        if (hook.level().isClientSide()) {
            hook.setDeltaMovement(Vec3.ZERO);
            // Attachment 1 is a block anchor, 2 is a hooked entity.
            if (access.essenceAscendance$attachment() == 1) {
                hook.setPos(access.essenceAscendance$anchorPosition());
            }
            if (access.essenceAscendance$attachment() == 2 && hook.getHookedIn() != null) {
                hook.setPos(hook.getHookedIn().getBoundingBox().getCenter());
            }
            return;
        }
        if (!(hook.getPlayerOwner() instanceof ServerPlayer player) || !valid(player, hook)) {
            hook.discard();
            return;
        }
        RodAttachmentState state = access.essenceAscendance$rodState();
        boolean block = access.essenceAscendance$attachment() == 1;
        Entity target = block ? null : hook.getHookedIn();
        if (block) {
            // A block anchor holds only while its chunk is loaded, the block state is unchanged
            // since attaching, and the anchor point lies within 0.05 of one of that block's
            // collision boxes. Breaking or reshaping the block drops the hook.
            if (state.anchorBlock == null || !hook.level().hasChunkAt(state.anchorBlock)
                    || !hook.level().getBlockState(state.anchorBlock).equals(state.anchorGeometry)
                    || state.anchorGeometry.getCollisionShape(hook.level(), state.anchorBlock).toAabbs().stream()
                    .noneMatch(box -> box.move(state.anchorBlock).inflate(0.05).contains(state.anchor))) {
                hook.discard();
                return;
            }
            hook.setPos(state.anchor);
        } else {
            if (!movable(player, target)) {
                hook.discard();
                return;
            }
            hook.setPos(target.getBoundingBox().getCenter());
        }
        hook.setDeltaMovement(Vec3.ZERO);
        // Checked again after moving the hook, because range and line of sight depend on its new
        // position.
        if (!valid(player, hook) || obstructed(player, hook, state, block)) {
            hook.discard();
            return;
        }
        // Before a press starts a pull, the hook only holds its place.
        if (!state.pulling) {
            return;
        }
        long now = player.level().getGameTime();
        FishingRodBalanceSettings policy = EssenceConfigManager.get().fishingRodBalance();
        int timeout = EssenceConfigManager.skillEffects().posture().movement().intentTimeoutTicks();
        // Pulling needs the owner to be using exactly the cast stack in the cast hand, with a held
        // report no older than the intent timeout. For example, with a timeout of 5 and the last
        // report at tick 100, ticks up to 105 pull and tick 106 drops the hook. A report stamped
        // after now also drops it.
        if (!player.isUsingItem() || player.getUseItem() != state.castStack || player.getUsedItemHand() != state.hand
                || state.lastHeldInputTick == Long.MIN_VALUE || now < state.lastHeldInputTick || now - state.lastHeldInputTick > timeout
                || !TraversalService.nativeMovement(player) || ImmobilizationController.active(player)) {
            hook.discard();
            return;
        }
        // This caps the force at one application per game tick, even if this runs again within the
        // same tick.
        if (state.lastForceTick == now) {
            return;
        }
        state.lastForceTick = now;
        EquipmentFishingRodService.Context context = EquipmentFishingRodService.context(player, state.castStack);
        // With a block anchor the owner is drawn toward the anchor. With an entity, the target is
        // drawn toward the owner's centre.
        Entity moved = block ? player : target;
        Vec3 before = moved instanceof ServerPlayer motionPlayer ? PlayerMotionTracker.velocity(motionPlayer) : moved.getDeltaMovement();
        Vec3 toward = block ? state.anchor.subtract(player.getEyePosition())
                : player.getBoundingBox().getCenter().subtract(target.getBoundingBox().getCenter());
        double resistance = target instanceof LivingEntity living ? living.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE) : 0.0;
        // The opening frame is captured on the first force tick after press(), which resets it to
        // null, and is then reused for the whole pull.
        if (!block && state.openingFrame == null) {
            state.openingFrame = new RodPullMath.OpeningFrame(toward, before);
        }
        Vec3 force = block
                ? RodPullMath.anchorForce(toward, before, player.getLookAngle(), context.baseline(), state.poweredTicks,
                policy, player.getAttributeValue(Attributes.GRAVITY))
                : PersonalizedRodLaunch.force(player, state.castStack, target, toward, before, context, state.poweredTicks,
                policy, resistance, state.entityViewScale, state.openingFrame);
        // A zero or non-finite force is skipped, but the powered-tick count, skiing and wear below
        // still advance.
        if (Double.isFinite(force.lengthSqr()) && force.lengthSqr() > 0) {
            moved.setDeltaMovement(before.add(force));
            RodOutcomes.forced(player, hook, state, moved, block, force);
            // hurtMarked makes the server send the new velocity to clients.
            moved.hurtMarked = true;
            if (moved instanceof ServerPlayer forcedPlayer) {
                PlayerMotionTracker.forced(forcedPlayer);
                // A pulled player also gets a RodForcePayload carrying the hook id, the owner id
                // and the force.
                RodForcePayload.send(forcedPlayer, hook.getId(), player.getId(), force);
            } else {
                moved.hurtMarked = true;
                // A mob with a launch multiplier above 1 gets its idle time reset and is marked
                // launched, but only while poweredTicks is still below forceRampTicks.
                if (moved instanceof Mob mob && PersonalizedRodLaunch.multiplier(player, state.castStack, mob) > 1.0
                        && state.poweredTicks < policy.forceRampTicks()) {
                    mob.setNoActionTime(0);
                    PreciseMobMotion.launched(mob);
                }
            }
        }
        // This counts as a horizontal pull only on a block anchor whose force has a squared
        // horizontal length above 1e-10.
        trackSkiing(player, state, block && force.horizontalDistanceSqr() > 1.0e-10, policy.waterSkiingDistance());
        // The count saturates: at Integer.MAX_VALUE - 1 it falls back to forceRampTicks instead of
        // overflowing.
        state.poweredTicks = state.poweredTicks >= Integer.MAX_VALUE - 1 ? policy.forceRampTicks() : state.poweredTicks + 1;
        // The count is incremented before this test, so wear lands on powered ticks 20, 40 and so
        // on when the interval is 20, never on tick 0.
        if (state.poweredTicks % policy.wearIntervalTicks() == 0) {
            state.castStack.hurtAndBreak(policy.wearPerInterval(), player, state.hand);
            if (!EquipmentFishingRodService.functional(state.castStack)) {
                hook.discard();
            }
        }
    }

    /**
     * Casts a ray from the owner's eyes to the hook against block colliders, ignoring fluids. For
     * an entity hook, any hit obstructs. For a block anchor, a hit is allowed only on the anchor
     * block and within 0.15 of the anchor point.
     */
    private static boolean obstructed(ServerPlayer player, FishingHook hook, RodAttachmentState state, boolean block) {
        BlockHitResult obstruction = hook.level().clip(new ClipContext(player.getEyePosition(), hook.position(),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        return obstruction.getType() != HitResult.Type.MISS && (!block || !obstruction.getBlockPos().equals(state.anchorBlock)
                || !(obstruction.getLocation().distanceTo(state.anchor) < .15));
    }

    /**
     * Returns true when the player is neither eye-deep in water nor in lava, and either the feet
     * block or the one below is water with no fluid above it. The water surface must also be
     * within 0.2 of the feet. For example, water at y 62 with a fluid height of 0.9 accepts feet
     * from 62.7 to 63.1.
     */
    public static boolean onWaterSurface(ServerPlayer player) {
        if (player.isEyeInFluid(FluidTags.WATER) || player.isInLava()) {
            return false;
        }
        for (int dy = 0; dy >= -1; dy--) {
            BlockPos pos = player.blockPosition().offset(0, dy, 0);
            FluidState fluid = player.level().getFluidState(pos);
            if (fluid.is(FluidTags.WATER) && player.level().getFluidState(pos.above()).isEmpty()
                    && Math.abs(player.getY() - pos.getY() - fluid.getHeight(player.level(), pos)) <= .2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds RodPullMath's step, capped at the smaller of 4 and maximumDisplacement, to the running
     * water distance. Leaving the surface resets the stretch to 0.
     */
    private static void trackSkiing(ServerPlayer player, RodAttachmentState state, boolean horizontalPull, double threshold) {
        PostureBalanceSettings.Movement motion = EssenceConfigManager.skillEffects().posture().movement();
        double step = RodPullMath.skiingStep(state.lastTravelPosition, player.position(), state.previousWaterPull,
                onWaterSurface(player), player.isPassenger(), false, Math.min(4.0, motion.maximumDisplacement()));
        // The position and pull flag are stored before the surface check, so the next step always
        // starts from this tick, even after time off the water.
        state.lastTravelPosition = player.position();
        state.previousWaterPull = horizontalPull && onWaterSurface(player);
        if (!onWaterSurface(player)) {
            state.waterTravel = 0;
            return;
        }
        double before = state.waterTravel;
        state.waterTravel += step;
        // Awarded once, when the stretch first reaches the threshold.
        if (before < threshold && state.waterTravel >= threshold) {
            // If the advancement is not registered, no award is made.
            AdvancementHolder advancement = player.level().getServer().getAdvancements().get(
                    Identifier.fromNamespaceAndPath("essence_ascendance", "water_skiing"));
            if (advancement != null) {
                player.getAdvancements().award(advancement, "travel");
            }
        }
    }

    /**
     * NaN leaves the stored entityViewScale unchanged.
     */
    public static void heldInput(ServerPlayer player, int hookId, boolean held) {
        heldInput(player, hookId, held, Double.NaN);
    }

    /**
     * Acts only when hookId names the player's current valid hook. A finite scale is clamped to
     * 0.25 to 12.5, so 20 becomes 12.5. A held report while the cast stack is in use refreshes
     * lastHeldInputTick, which tickAttachment's timeout reads.
     */
    public static void heldInput(ServerPlayer player, int hookId, boolean held, double entityViewScale) {
        if (player.fishing == null || player.fishing.getId() != hookId || !valid(player, player.fishing)) {
            return;
        }
        RodAttachmentState state = ((RodHookAccess) player.fishing).essenceAscendance$rodState();
        if (Double.isFinite(entityViewScale)) {
            state.entityViewScale = Math.clamp(entityViewScale, 0.25, 12.5);
        }
        if (held && player.isUsingItem() && player.getUseItem() == state.castStack
                && player.getUsedItemHand() == state.hand) {
            state.lastHeldInputTick = player.level().getGameTime();
        } else if (!held && state.release()) {
            RodOutcomes.released(player, player.fishing);
            player.fishing.discard();
        }
    }

    /** Records the bite timers before vanilla counts them down this tick. */
    public static void beforeBiteTick(GatheringFishingHookAccess hook) {
        hook.essenceAscendance$setLureBefore(hook.essenceAscendance$timeUntilLured());
        hook.essenceAscendance$setHookBefore(hook.essenceAscendance$timeUntilHooked());
        hook.essenceAscendance$setNibbleBefore(hook.essenceAscendance$nibble());
    }

    /**
     * Each timer vanilla counted down this tick runs at the fishing multiplier instead: 1.5 takes
     * three ticks off every two. While Fishing Instinct is effective for the owner, the lure timer
     * also runs at its lure multiplier and the other two at its bite multiplier. Fractions carry to
     * the next tick; a timer is left at 1 at least, so vanilla still sees it run out.
     */
    public static void afterBiteTick(GatheringFishingHookAccess hook, Player owner, double multiplier) {
        // Only server players can have Fishing Instinct. Otherwise both factors stay 1 and only
        // the fishing multiplier applies.
        GatheringBalanceSettings.FishingInstinct instinct = owner instanceof ServerPlayer player ? fishingInstinct(player) : null;
        double lure = instinct == null ? 1 : instinct.lureSpeedMultiplier(), bite = instinct == null ? 1 : instinct.biteSpeedMultiplier();
        hook.essenceAscendance$setLureCarry(countdown(hook.essenceAscendance$lureBefore(), hook.essenceAscendance$timeUntilLured(),
                hook.essenceAscendance$lureCarry(), multiplier * lure, hook::essenceAscendance$setTimeUntilLured));
        hook.essenceAscendance$setHookCarry(countdown(hook.essenceAscendance$hookBefore(), hook.essenceAscendance$timeUntilHooked(),
                hook.essenceAscendance$hookCarry(), multiplier * bite, hook::essenceAscendance$setTimeUntilHooked));
        // The nibble timer uses the bite factor and keeps its own carry.
        hook.essenceAscendance$setReelCarry(countdown(hook.essenceAscendance$nibbleBefore(), hook.essenceAscendance$nibble(),
                hook.essenceAscendance$reelCarry(), multiplier * bite, hook::essenceAscendance$setNibble));
    }

    /** Fishing Instinct at the player's rank while it is effective for them, else null. */
    private static GatheringBalanceSettings.FishingInstinct fishingInstinct(ServerPlayer player) {
        SkillEffectRuntime.Context context = SkillEffectRuntime.observationContext(player);
        if (context == null || !context.isEffective(SkillIds.FISHING_INSTINCT)) return null;
        // The skill curves are resolved with only Fishing Instinct's rank supplied.
        return SkillRankEffectScaling.applyResolved(context.settings(), Map.of(SkillIds.FISHING_INSTINCT,
                context.skills().get(SkillIds.FISHING_INSTINCT).rank()), EssenceConfigManager.serverRuntime().skillCurves())
                .gathering().fishingInstinct();
    }

    /**
     * Returns the new fractional carry. Example at 1.5: 10 to 9 gives extra 0.5, so the timer
     * stays 9 with carry 0.5. Then 9 to 8 gives extra 1.0, so the timer becomes 7 with carry 0. A
     * multiplier below 1 gives a negative extra, which adds ticks back.
     */
    private static double countdown(int before, int after, double carry, double multiplier, IntConsumer set) {
        // A timer that was set afresh, ran out or stood still carries nothing.
        if (after <= 0 || after >= before) {
            return 0;
        }
        double extra = (before - after) * (multiplier - 1) + carry;
        int whole = (int) Math.floor(extra);
        // Never below 1, so vanilla's own decrement is what finishes the timer.
        set.accept(Math.max(1, after - whole));
        return extra - whole;
    }

    /**
     * Clears the player's rod outcomes and drops their rod hook, if they have one.
     */
    public static void forget(ServerPlayer player) {
        RodOutcomes.forget(player);
        if (player.fishing instanceof RodHookAccess access && access.essenceAscendance$rodHand() != 0) {
            player.fishing.discard();
        }
    }

    /**
     * Drops the player's rod hook once it turns invalid or its chunk is not loaded, then advances
     * the rod outcomes.
     */
    public static void tickOwner(ServerPlayer player) {
        if (player.fishing instanceof RodHookAccess access && access.essenceAscendance$rodHand() != 0
                && (!valid(player, player.fishing) || !player.level().hasChunkAt(player.fishing.blockPosition()))) {
            player.fishing.discard();
        }
        RodOutcomes.tick(player);
    }
}
