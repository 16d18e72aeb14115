/*
 * Adds up a value from item entities that spawn inside one block cell of one level, then pays it
 * out once. Callers pass each item event to observe, and each new item inside the cell adds its
 * supplied value. complete closes the tracker and returns the total only for a completed harvest,
 * so later observations and repeat completions yield nothing.
 */
package com.telvibex.essence_ascendance.attunement;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.DoubleSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public final class CommittedHarvestDrops {
    /**
     * Compared by reference with each item's level, so it must be the very same instance.
     */
    private final Object level;
    private final BlockPos position;
    private final Set<UUID> observed = new HashSet<>();
    private double value;
    private boolean closed;

    public CommittedHarvestDrops(Object level, BlockPos position) {
        this.level = level;
        // Stored as an immutable position so that later changes to a mutable position passed in
        // cannot move the tracked cell.
        this.position = position.immutable();
    }

    /**
     * The bounds are half-open: for a block at x = 10, an item at x = 10.0 counts but one at x =
     * 11.0 does not.
     */
    public void observe(Object itemLevel, UUID itemId, Vec3 itemPosition, boolean spawned,
            DoubleSupplier installedValue) {
        // Only count each newly spawned item once, and only if it appeared inside the harvested block.
        if (closed || !spawned || level != itemLevel || itemId == null || itemPosition == null
                || !Double.isFinite(itemPosition.x) || !Double.isFinite(itemPosition.y)
                || !Double.isFinite(itemPosition.z) || itemPosition.x < position.getX()
                || itemPosition.x >= position.getX() + 1.0D || itemPosition.y < position.getY()
                || itemPosition.y >= position.getY() + 1.0D || itemPosition.z < position.getZ()
                || itemPosition.z >= position.getZ() + 1.0D || !observed.add(itemId)) {
            return;
        }
        // The supplier is evaluated only after every check has passed and the ID has been newly
        // recorded.
        double contribution = installedValue.getAsDouble();
        if (Double.isFinite(contribution) && contribution > 0.0D) {
            // Non-finite or non-positive contributions are ignored, and the total is capped at
            // Long.MAX_VALUE.
            value = Math.min(Long.MAX_VALUE, value + contribution);
        }
    }

    public double complete(boolean completed) {
        if (closed) {
            return 0.0D;
        }
        // Closing before returning makes completion one-shot: a second call returns 0, even when
        // the first call passed false.
        closed = true;
        return completed ? value : 0.0D;
    }
}
