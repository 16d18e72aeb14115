/*
 * Mutable per-cast state for a rod hook, read and written each tick by AscendanceFishingService.
 * The cast fixes the hand, stack and context that validity checks compare against. release() arms
 * the rod when no pull is active, and press() starts a pull only once armed. The remaining fields
 * carry the anchor, the per-pull force and skiing progress, and the most recent input and force
 * ticks.
 */
package com.telvibex.essence_ascendance.gathering;

import com.telvibex.essence_ascendance.equipment.EquipmentFishingRodService;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class RodAttachmentState {
    public InteractionHand hand;
    public ItemStack castStack;
    public EquipmentFishingRodService.Context castContext;
    public BlockPos anchorBlock;
    public BlockState anchorGeometry;
    public Vec3 anchor;
    public Vec3 lastTravelPosition;
    public boolean armed;
    public boolean pulling;
    public int poweredTicks;
    public RodPullMath.OpeningFrame openingFrame;
    public double entityViewScale = 1.0;
    public double waterTravel;
    /**
     * Long.MIN_VALUE means no force has been applied yet.
     */
    public long lastForceTick = Long.MIN_VALUE;
    /**
     * While this is still Long.MIN_VALUE, a pull has no held input and the hook is dropped.
     */
    public long lastHeldInputTick = Long.MIN_VALUE;
    public boolean waterFishing;
    public boolean previousWaterPull;
    public boolean observedPull;
    public String pullAction;
    public boolean survivalCast;
    public boolean survivalAttachment;
    public UUID attachedTarget;
    public double attachedRange = Double.NaN;

    public void cast(InteractionHand hand, ItemStack stack, EquipmentFishingRodService.Context context) {
        this.hand = hand;
        castStack = stack;
        castContext = context;
    }

    /**
     * Returns true only when it starts a pull. It resets the per-pull fields, so ramp, opening
     * frame and skiing distance start fresh. armed stays set afterwards.
     */
    public boolean press() {
        if (!armed || pulling) {
            return false;
        }
        pulling = true;
        poweredTicks = 0;
        openingFrame = null;
        lastTravelPosition = null;
        waterTravel = 0;
        observedPull = false;
        pullAction = null;
        return true;
    }

    /**
     * Returns true only when it ends an active pull. Otherwise it arms the rod for a later press.
     */
    public boolean release() {
        if (!pulling) {
            armed = true;
            return false;
        }
        pulling = false;
        return true;
    }
}
