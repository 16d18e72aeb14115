package com.telvibex.essence_ascendance.client;

/** Cached machine meshes dropped on a client resource reload; none are cached in the code yet. */
public final class EssenceMachineMeshes {
    private EssenceMachineMeshes() {
    }

    public static void invalidateAll() {
    }
}
