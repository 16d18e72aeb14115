// Stand-in for Minecraft's net.minecraft.world.level.BlockGetter: block lookup and the walk of block cells a segment crosses.
package net.minecraft.world.level;

import java.util.function.BiFunction;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);

    /**
     * Visits the cells the segment from {@code from} to {@code to} passes through, in order; the first
     * non-null visit result is returned, else the miss result.
     */
    static <T, C> T traverseBlocks(Vec3 from, Vec3 to, C context, BiFunction<C, BlockPos, T> visitor, Function<C, T> miss) {
        if (from.equals(to)) return miss.apply(context);
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tx = dx == 0 ? Double.MAX_VALUE : sx / dx, ty = dy == 0 ? Double.MAX_VALUE : sy / dy, tz = dz == 0 ? Double.MAX_VALUE : sz / dz;
        double nx = tx * (sx > 0 ? 1 - (from.x - x) : from.x - x);
        double ny = ty * (sy > 0 ? 1 - (from.y - y) : from.y - y);
        double nz = tz * (sz > 0 ? 1 - (from.z - z) : from.z - z);
        T result = visitor.apply(context, new BlockPos(x, y, z));
        while (result == null && (nx <= 1 || ny <= 1 || nz <= 1)) {
            if (nx < ny && nx < nz) { x += sx; nx += tx; }
            else if (ny < nz) { y += sy; ny += ty; }
            else { z += sz; nz += tz; }
            result = visitor.apply(context, new BlockPos(x, y, z));
        }
        return result != null ? result : miss.apply(context);
    }
}
