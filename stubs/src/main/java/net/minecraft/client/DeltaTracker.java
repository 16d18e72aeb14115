// Stand-in for Minecraft's net.minecraft.client.DeltaTracker: the partial tick of the frame being drawn.
package net.minecraft.client;

public interface DeltaTracker {

    /** The frame's partial tick; the host draws whole ticks. */
    default float getGameTimeDeltaPartialTick(boolean runsNormally) {
        return 1.0F;
    }
}
