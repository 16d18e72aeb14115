package com.telvibex.essence_ascendance.client.procedural;

/** Procedural world drawing; tells whether the world frame is being drawn now. */
public final class ProceduralWorldQueue {
    private static boolean worldFrame;

    private ProceduralWorldQueue() {
    }

    public static boolean inWorldFrame() {
        return worldFrame;
    }

    /** Set while the level renderer draws the world. */
    public static void setInWorldFrame(boolean drawing) {
        worldFrame = drawing;
    }
}
