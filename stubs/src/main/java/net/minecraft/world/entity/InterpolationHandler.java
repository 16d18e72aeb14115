// Stand-in for Minecraft's net.minecraft.world.entity.InterpolationHandler: how many ticks a client eases an entity to its new position.
package net.minecraft.world.entity;

public class InterpolationHandler {
    private int interpolationLength = 3;

    public void setInterpolationLength(int interpolationLength) {
        this.interpolationLength = interpolationLength;
    }
}
