// Stand-in for Minecraft's net.minecraft.world.phys.HitResult: where a ray met something, and what kind of thing.
package net.minecraft.world.phys;

public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    public enum Type { MISS, BLOCK, ENTITY }

    public abstract Type getType();

    public Vec3 getLocation() {
        return location;
    }
}
