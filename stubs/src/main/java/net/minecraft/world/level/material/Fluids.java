// Stand-in for Minecraft's net.minecraft.world.level.material.Fluids: the fluids the host knows.
package net.minecraft.world.level.material;

public final class Fluids {
    public static final Fluid EMPTY = new Fluid();
    public static final Fluid WATER = new Fluid();

    private Fluids() {}
}
