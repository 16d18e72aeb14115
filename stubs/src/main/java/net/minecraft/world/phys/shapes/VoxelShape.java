// Stand-in for Minecraft's net.minecraft.world.phys.shapes.VoxelShape: a block-local shape as a list of boxes.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public record VoxelShape(List<AABB> boxes) {
    public List<AABB> toAabbs() {
        return boxes;
    }

    /** The nearest point where the segment enters the shape placed at pos, or null; this host does not resolve the face. */
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        Vec3 nearest = null;
        for (AABB box : boxes) {
            Vec3 hit = box.move(pos).clip(from, to).orElse(null);
            if (hit != null && (nearest == null || from.distanceToSqr(hit) < from.distanceToSqr(nearest))) nearest = hit;
        }
        return nearest == null ? null : new BlockHitResult(nearest, Direction.UP, pos, false);
    }
    public boolean isEmpty() { return boxes.isEmpty(); }
}
