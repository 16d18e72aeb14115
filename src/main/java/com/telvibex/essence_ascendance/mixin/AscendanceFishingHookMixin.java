/*
 * Extends the vanilla bobber so a hook cast from the mod's rods can latch onto blocks or movable
 * entities, use tier gravity, drag and render range, and run its bite timers at the cast's fishing
 * speed. A hook is a rod hook when the presentation bridge reports a nonzero rod hand; every
 * injection otherwise leaves vanilla behaviour alone. essenceAscendance$initializeRod must run
 * first: it fills RodAttachmentState, stamps hand and tier into the bridge, and launches the hook.
 * Each tick, the tick head validates the owner through AscendanceFishingService and resolves hits
 * itself; once attached, vanilla's tick body is skipped and
 * AscendanceFishingService.tickAttachment drives the hook.
 */
package com.telvibex.essence_ascendance.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.telvibex.essence_ascendance.attunement.AttunementGameplay;
import com.telvibex.essence_ascendance.balance.runtime.RuntimeBalanceDefinition;
import com.telvibex.essence_ascendance.config.EssenceConfigManager;
import com.telvibex.essence_ascendance.equipment.EquipmentFishingRodService;
import com.telvibex.essence_ascendance.equipment.EquipmentTier;
import com.telvibex.essence_ascendance.gathering.AscendanceFishingService;
import com.telvibex.essence_ascendance.gathering.GatheringFishingHookAccess;
import com.telvibex.essence_ascendance.gathering.RodAttachmentState;
import com.telvibex.essence_ascendance.gathering.RodHookAccess;
import com.telvibex.essence_ascendance.visual.EntityPresentationBridge2612;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.InterpolationHandler;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Implements the two access interfaces so AscendanceFishingService can read and write vanilla's
 * private timers and the rod state without reflection.
 */
@Mixin(FishingHook.class)
public abstract class AscendanceFishingHookMixin extends Projectile implements RodHookAccess, GatheringFishingHookAccess
{
    /**
     * Vanilla's lifetime counter; the tick hook resets it to zero on the server for every valid
     * rod hook.
     */
    @Shadow private int life;
    @Shadow private int nibble;
    @Shadow private int timeUntilLured;
    @Shadow private int timeUntilHooked;
    /**
     * Timer snapshots the fishing service stores through the setters below between its before and
     * after bite-tick calls; this class never reads them itself.
     */
    @Unique private int essenceAscendance$lureBefore, essenceAscendance$hookBefore, essenceAscendance$nibbleBefore;
    /**
     * Per-hook doubles the fishing service keeps across ticks through the accessors; they start at
     * zero with each new hook.
     */
    @Unique private double essenceAscendance$lureCarry, essenceAscendance$hookCarry, essenceAscendance$reelCarry;

    /**
     * Used by essenceAscendance$attachEntity so an entity latch goes through vanilla's own
     * hooked-entity bookkeeping.
     */
    @Shadow protected abstract void setHookedEntity(Entity entity);

    /**
     * One rod state per hook, created with the hook; it holds the cast context and stack, the
     * anchor, the attached target and the waterFishing and armed flags used throughout this class.
     */
    @Unique private final RodAttachmentState essenceAscendance$rod = new RodAttachmentState();

    /**
     * Present only so the class compiles as a Projectile subclass; Mixin does not merge it into
     * FishingHook.
     */
    protected AscendanceFishingHookMixin(final EntityType<? extends Projectile> type, final Level level) { super(type, level); }

    @Override public RodAttachmentState essenceAscendance$rodState() { return essenceAscendance$rod; }

    /**
     * Plain getter and setter pairs over the shadowed vanilla timers and the unique fields, used
     * by AscendanceFishingService.
     */
    @Override public int essenceAscendance$nibble() { return nibble; }
    @Override public void essenceAscendance$setNibble(final int ticks) { nibble = ticks; }
    @Override public int essenceAscendance$timeUntilLured() { return timeUntilLured; }
    @Override public void essenceAscendance$setTimeUntilLured(final int ticks) { timeUntilLured = ticks; }
    @Override public int essenceAscendance$timeUntilHooked() { return timeUntilHooked; }
    @Override public void essenceAscendance$setTimeUntilHooked(final int ticks) { timeUntilHooked = ticks; }
    @Override public int essenceAscendance$lureBefore() { return essenceAscendance$lureBefore; }
    @Override public void essenceAscendance$setLureBefore(final int ticks) { essenceAscendance$lureBefore = ticks; }
    @Override public int essenceAscendance$hookBefore() { return essenceAscendance$hookBefore; }
    @Override public void essenceAscendance$setHookBefore(final int ticks) { essenceAscendance$hookBefore = ticks; }
    @Override public int essenceAscendance$nibbleBefore() { return essenceAscendance$nibbleBefore; }
    @Override public void essenceAscendance$setNibbleBefore(final int ticks) { essenceAscendance$nibbleBefore = ticks; }
    @Override public double essenceAscendance$lureCarry() { return essenceAscendance$lureCarry; }
    @Override public void essenceAscendance$setLureCarry(final double value) { essenceAscendance$lureCarry = value; }
    @Override public double essenceAscendance$hookCarry() { return essenceAscendance$hookCarry; }
    @Override public void essenceAscendance$setHookCarry(final double value) { essenceAscendance$hookCarry = value; }
    @Override public double essenceAscendance$reelCarry() { return essenceAscendance$reelCarry; }
    @Override public void essenceAscendance$setReelCarry(final double value) { essenceAscendance$reelCarry = value; }

    // Vanilla counts the bite timers down in catchingFish; a rod hook's cast counts them at its fishing speed.
    @Inject(method = "catchingFish", at = @At("HEAD"))
    private void essenceAscendance$biteTimersBefore(final BlockPos pos, final CallbackInfo ci)
    {
        // Runs before vanilla's countdown so the service can record the timer values it will
        // compare against after the tick.
        AscendanceFishingService.beforeBiteTick(this);
    }

    @Inject(method = "catchingFish", at = @At("RETURN"))
    private void essenceAscendance$biteTimers(final BlockPos pos, final CallbackInfo ci)
    {
        // Only hooks whose rod state holds a cast context get the adjustment, scaled by that
        // cast's fishing multiplier; every other hook keeps vanilla's countdown.
        if (essenceAscendance$rod.castContext != null) AscendanceFishingService.afterBiteTick(this,
            ((FishingHook) (Object) this).getPlayerOwner(), essenceAscendance$rod.castContext.fishingMultiplier());
    }

    // Read-through to the presentation bridge.
    @Override public int essenceAscendance$rodHand() { return EntityPresentationBridge2612.get((Entity) (Object) this).rodHand(); }
    /**
     * Maps the tier ordinal stored in the bridge to its EquipmentTier constant, for example
     * ordinal 2 to the third constant declared.
     */
    @Override
    public EquipmentTier essenceAscendance$rodTier()
    {
        return com.telvibex.essence_ascendance.equipment.EquipmentTier.values()[essenceAscendance$rodTierOrdinal()];
    }
    
	/**
	 * Raw ordinal, used directly by the render-range and gravity hooks, which check it against the
	 * number of tiers before indexing.
	 */
	@Unique
    private int essenceAscendance$rodTierOrdinal() { return EntityPresentationBridge2612.get((Entity) (Object) this).rodTier(); }
    /**
     * Attachment code from the bridge: 0 means free, 1 is set by block attachment and 2 by entity
     * attachment.
     */
    @Override public int essenceAscendance$attachment() { return EntityPresentationBridge2612.get((Entity) (Object) this).attachment(); }
    @Override public Vec3 essenceAscendance$anchorPosition() { return EntityPresentationBridge2612.get((Entity) (Object) this).anchor(); }

    /**
     * Order matters: the rod state is filled before the bridge stamp and launch, since later ticks
     * read both. The bridge hand code is 1 for the main hand and 2 for the off hand, leaving 0 for
     * non-rod hooks. Velocity is the owner's unit look vector times castSpeed, so a castSpeed of
     * 1.5 launches at 1.5 blocks per tick. Gravity is switched back on so the trajectory hook's
     * tier gravity applies.
     */
    @Override
    public void essenceAscendance$initializeRod(final InteractionHand hand, final ItemStack stack, final EquipmentFishingRodService.Context context)
    {
        essenceAscendance$rod.cast(hand, stack, context);
        // Eligibility is only recorded for a server-side player owner; otherwise survivalCast
        // keeps its prior value.
        if (((FishingHook) (Object) this).getPlayerOwner() instanceof ServerPlayer player) essenceAscendance$rod.survivalCast = AttunementGameplay.eligible(player);
        EntityPresentationBridge2612.set((Entity) (Object) this,
            EntityPresentationBridge2612.get((Entity) (Object) this).withRod(hand == InteractionHand.MAIN_HAND ? 1 : 2, context.itemTier().ordinal()));
        setDeltaMovement(((FishingHook) (Object) this).getPlayerOwner().getLookAngle().scale(context.castSpeed()));
        setNoGravity(false);
    }

    /**
     * Fixes the hook at the block hit and stops it. The anchor is pushed 0.025 along the hit
     * face's normal so it sits just off the surface: a hit on a top face at y 64.0 anchors at y
     * 64.025. The position is copied with immutable() and the block state is captured at attach
     * time for the rod state to keep.
     */
    @Override
    public void essenceAscendance$attachBlock(final BlockHitResult hit)
    {
        if (((FishingHook) (Object) this).getPlayerOwner() instanceof ServerPlayer player) essenceAscendance$rod.survivalAttachment = AttunementGameplay.eligible(player);
        essenceAscendance$rod.anchorBlock = hit.getBlockPos().immutable();
        essenceAscendance$rod.anchorGeometry = level().getBlockState(hit.getBlockPos());
        essenceAscendance$rod.anchor = hit.getLocation().add(hit.getDirection().getUnitVec3().scale(0.025D));
        EntityPresentationBridge2612.set((Entity) (Object) this, EntityPresentationBridge2612.get((Entity) (Object) this).withAttachment(1, essenceAscendance$rod.anchor));
        setPos(essenceAscendance$rod.anchor);
        setDeltaMovement(Vec3.ZERO);
    }

    /**
     * Latches onto an entity and parks the hook at the centre of its bounding box with no
     * velocity. Target id and range are recorded only for a server-side player owner; the range is
     * the distance from the owner's eyes to the nearest point of the target's box, the square root
     * of distanceToSqr. The bridge attachment code and vanilla's hooked entity are set in either
     * case.
     */
    @Override
    public void essenceAscendance$attachEntity(final Entity target)
    {
        if (((FishingHook) (Object) this).getPlayerOwner() instanceof ServerPlayer player)
        {
            essenceAscendance$rod.survivalAttachment = AttunementGameplay.eligible(player);
            essenceAscendance$rod.attachedTarget = target.getUUID();
            essenceAscendance$rod.attachedRange = Math.sqrt(target.getBoundingBox().distanceToSqr(player.getEyePosition()));
        }
        setHookedEntity(target);
        EntityPresentationBridge2612.set((Entity) (Object) this, EntityPresentationBridge2612.get((Entity) (Object) this).withAttachment(2, target.getBoundingBox().getCenter()));
        setDeltaMovement(Vec3.ZERO);
        setPos(target.getBoundingBox().getCenter());
    }

    /**
     * Cancelling at the head replaces vanilla's tick for rod hooks that are invalid or attached; a
     * free rod hook still falls through to vanilla's tick after the hit search.
     */
    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void essenceAscendance$rodTick(final CallbackInfo ci)
    {
        final var hook = (FishingHook) (Object) this;
        // Non-rod hooks return at once and run vanilla's tick unchanged.
        if (essenceAscendance$rodHand() == 0) return;
        // On the server, a hook whose owner is not a valid player for this hook is discarded and
        // ticks no further; a valid one has its life counter reset each tick so it never
        // accumulates.
        if (!level().isClientSide())
        {
            if (!(hook.getPlayerOwner() instanceof ServerPlayer player) || !AscendanceFishingService.valid(player, hook))
            {
                discard();
                ci.cancel();
                return;
            }
            life = 0;
        }
        // The hit search runs only while the hook is free, has not landed in water and has no
        // vanilla hooked entity, so an attached or fishing hook is never re-latched.
        if (essenceAscendance$attachment() == 0 && !essenceAscendance$rod.waterFishing && hook.getHookedIn() == null)
        {
            final var hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
            if (hit instanceof EntityHitResult entityHit)
            {
                if (!level().isClientSide() && hook.getPlayerOwner() instanceof ServerPlayer player)
                {
                    // Entities the service does not treat as movable stop the hook instead of
                    // latching.
                    if (AscendanceFishingService.movable(player, entityHit.getEntity())) essenceAscendance$attachEntity(entityHit.getEntity());
                    else setDeltaMovement(Vec3.ZERO);
                }
            }
            else if (!essenceAscendance$landInWater(hit) && !level().isClientSide() && hit instanceof BlockHitResult blockHit
                && hit.getType() == HitResult.Type.BLOCK
                && !level().getBlockState(blockHit.getBlockPos()).getCollisionShape(level(), blockHit.getBlockPos()).isEmpty())
                essenceAscendance$attachBlock(blockHit);
        }
        // Once attached, super.tick() runs Projectile's tick rather than FishingHook's, then the
        // service advances the attachment and the vanilla body is cancelled.
        if (essenceAscendance$attachment() != 0)
        {
            super.tick();
            AscendanceFishingService.tickAttachment(hook, this);
            ci.cancel();
        }
    }

    /**
     * True when the hook is already in water, or when this tick's movement reaches water before
     * the solid hit. For example, moving down 1 from y 65 with a water surface at 64.5 and a block
     * at 64.0, the water is closer (0.25 versus 1.0 squared), so the hook is placed at y 64.499,
     * just inside the water, and stopped. Being already in water returns true without touching
     * position or velocity.
     */
    @Unique
	private boolean essenceAscendance$landInWater(final HitResult solidHit)
    {
        if (level().getFluidState(blockPosition()).is(FluidTags.WATER)) return true;
        final var movement = getDeltaMovement();
        final var waterHit = level().clip(new ClipContext(position(), position().add(movement), ClipContext.Block.COLLIDER,
            ClipContext.Fluid.ANY, this));
        if (waterHit.getType() == HitResult.Type.BLOCK && level().getFluidState(waterHit.getBlockPos()).is(FluidTags.WATER)
            && (solidHit.getType() == HitResult.Type.MISS
                || position().distanceToSqr(waterHit.getLocation()) < position().distanceToSqr(solidHit.getLocation())))
        {
            // The 0.001 nudge along the movement direction puts the hook inside the fluid rather
            // than on its surface.
            setPos(waterHit.getLocation().add(movement.normalize().scale(0.001D)));
            setDeltaMovement(Vec3.ZERO);
            return true;
        }
        return false;
    }

    // Rod hooks resolve their hits in the tick hook above, so vanilla's collision pass is skipped for them.
    @Inject(method = "checkCollision", at = @At("HEAD"), cancellable = true)
    private void essenceAscendance$oneCollisionPass(final CallbackInfo ci)
    {
        if (essenceAscendance$rodHand() != 0) ci.cancel();
    }

    /**
     * The first FluidState.is check in vanilla's tick is its water test; a rod hook seeing water
     * there is marked waterFishing. Nothing in this class clears the flag, and once set it ends
     * the hit search and restores vanilla drag.
     */
    @ModifyExpressionValue(
        method = "tick",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/material/FluidState;is(Lnet/minecraft/tags/TagKey;)Z",
            ordinal = 0))
    private boolean essenceAscendance$waterLanding(final boolean water)
    {
        if (water && essenceAscendance$rodHand() != 0) essenceAscendance$rod.waterFishing = true;
        return water;
    }

    /**
     * For rod hooks, vanilla's stop conditions are replaced by the fishing service's validity
     * check; an invalid hook discards itself and reports that fishing should stop.
     */
    @Inject(method = "shouldStopFishing", at = @At("HEAD"), cancellable = true)
    private void essenceAscendance$rodOwner(final Player owner, final CallbackInfoReturnable<Boolean> cir)
    {
        if (essenceAscendance$rodHand() == 0) return;
        final boolean invalid = !(owner instanceof ServerPlayer player)
            || !AscendanceFishingService.valid(player, (FishingHook) (Object) this);
        if (invalid) discard();
        cir.setReturnValue(invalid);
    }

    @Inject(method = "retrieve", at = @At("HEAD"), cancellable = true)
    private void essenceAscendance$retrievalIdentity(final ItemStack rod, final CallbackInfoReturnable<Integer> cir)
    {
        // Plain bobbers return here and keep vanilla retrieval.
        if (essenceAscendance$rodHand() == 0) return;
        final var hook = (FishingHook) (Object) this;
        if (!(hook.getPlayerOwner() instanceof ServerPlayer player) || !AscendanceFishingService.valid(player, hook))
        {
            discard();
            cir.setReturnValue(0);
            return;
        }
        // Vanilla may always pull one of its ordinary bobbers. One of ours pulls only
        // from its original rod identity and only while no attachment survives.
        if (rod != essenceAscendance$rod.castStack || !essenceAscendance$rod.armed || essenceAscendance$attachment() != 0)
            cir.setReturnValue(0);
    }

    /**
     * Attached rod hooks get an interpolation length of 0 so clients snap to the anchor; every
     * other hook gets 3.
     */
    @Inject(method = "getInterpolation", at = @At("RETURN"))
    private void essenceAscendance$attachedPosition(final CallbackInfoReturnable<InterpolationHandler> cir)
    {
        cir.getReturnValue().setInterpolationLength(essenceAscendance$rodHand() != 0 && essenceAscendance$attachment() != 0 ? 0 : 3);
    }

    /**
     * Client runtime is preferred and the server runtime is the fallback. The range is the tier's
     * rod range plus 16, but never under 64, compared in squared distance: a tier range of 30
     * gives 46, raised to 64, so the hook renders below 4096; a range of 80 gives 96 and a limit
     * of 9216. With no runtime or an out-of-range tier, vanilla decides.
     */
    @Inject(method = "shouldRenderAtSqrDistance", at = @At("HEAD"), cancellable = true)
    private void essenceAscendance$rodRenderRange(final double distance, final CallbackInfoReturnable<Boolean> cir)
    {
        if (essenceAscendance$rodHand() == 0) return;
        RuntimeBalanceDefinition runtime = EssenceConfigManager.clientRuntime();
        if (runtime == null) runtime = EssenceConfigManager.serverRuntime();
        final int tier = essenceAscendance$rodTierOrdinal();
        if (runtime != null && tier >= 0 && tier < com.telvibex.essence_ascendance.equipment.EquipmentTier.values().length)
        {
            final double range = Math.max(64.0D,
                runtime.config().fishingRodBalance().tier(
                    com.telvibex.essence_ascendance.equipment.EquipmentTier.values()[tier]).range() + 16.0D);
            cir.setReturnValue(distance < range * range);
        }
    }

    /**
     * Replaces vanilla's -0.03 downward step in tick. A hook holding a cast context uses its
     * baseline gravity; otherwise the client runtime's tier gravity is used, and with neither,
     * vanilla's value. A gravity of 0.05 becomes a step of -0.05.
     */
    @ModifyConstant(method = "tick", constant = @Constant(doubleValue = -0.03D))
    private double essenceAscendance$trajectory(final double nativeGravity)
    {
        if (essenceAscendance$rodHand() == 0) return nativeGravity;
        if (essenceAscendance$rod.castContext != null) return -essenceAscendance$rod.castContext.baseline().gravity();
        final RuntimeBalanceDefinition runtime = EssenceConfigManager.clientRuntime();
        final int tier = essenceAscendance$rodTierOrdinal();
        return runtime != null && tier >= 0 && tier < com.telvibex.essence_ascendance.equipment.EquipmentTier.values().length
            ? -runtime.config().fishingRodBalance().tier(
                com.telvibex.essence_ascendance.equipment.EquipmentTier.values()[tier]).gravity() : nativeGravity;
    }

    /**
     * Vanilla's 0.92 per-tick slowdown becomes 1.0 for rod hooks in flight, so a speed of 2.0
     * stays 2.0 instead of dropping to 1.84; after a water landing, vanilla drag returns.
     */
    @ModifyConstant(method = "tick", constant = @Constant(doubleValue = 0.92D))
    private double essenceAscendance$castDrag(final double nativeDrag)
    {
        return essenceAscendance$rodHand() != 0 && !essenceAscendance$rod.waterFishing ? 1.0D : nativeDrag;
    }
}
