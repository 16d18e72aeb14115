// Stand-in for Minecraft's net.minecraft.world.level.levelgen.Heightmap: kinds of column heights.
package net.minecraft.world.level.levelgen;

public final class Heightmap {
    public enum Types { WORLD_SURFACE, MOTION_BLOCKING }

    private Heightmap() {}
}
