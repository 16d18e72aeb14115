// Stand-in for Minecraft's net.minecraft.util.Mth: the math helpers the project calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    /** Interpolates between two angles in degrees the short way round. */
    public static float rotLerp(float delta, float from, float to) {
        float diff = (to - from) % 360.0F;
        if (diff >= 180.0F) diff -= 360.0F;
        if (diff < -180.0F) diff += 360.0F;
        return from + delta * diff;
    }
}
