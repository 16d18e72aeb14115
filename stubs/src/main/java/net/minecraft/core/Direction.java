// Stand-in for Minecraft's net.minecraft.core.Direction: the six block faces.
package net.minecraft.core;

public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final int stepX;
    private final int stepY;
    private final int stepZ;

    Direction(int stepX, int stepY, int stepZ) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    public int getStepX() { return stepX; }
    public int getStepY() { return stepY; }
    public int getStepZ() { return stepZ; }

    public Direction getOpposite() {
        return values()[ordinal() ^ 1];
    }

    public Axis getAxis() {
        return stepX != 0 ? Axis.X : stepY != 0 ? Axis.Y : Axis.Z;
    }

    public String getName() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }

    public enum Axis {
        X, Y, Z
    }

    /**
     * Only HORIZONTAL exists here; Minecraft's Plane also has VERTICAL.
     */
    public enum Plane {
        HORIZONTAL;

        public java.util.List<Direction> directions() {
            return java.util.List.of(NORTH, EAST, SOUTH, WEST);
        }
    }

    public net.minecraft.world.phys.Vec3 getUnitVec3() {
        return new net.minecraft.world.phys.Vec3(stepX, stepY, stepZ);
    }
}
