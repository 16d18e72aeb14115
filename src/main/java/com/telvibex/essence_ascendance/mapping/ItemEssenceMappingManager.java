package com.telvibex.essence_ascendance.mapping;

import dev.architectury.platform.Platform;

import java.nio.file.Path;

/** Where the item essence mapping files and their reports live. */
public final class ItemEssenceMappingManager {
    private ItemEssenceMappingManager() {
    }

    /** The mod's folder in the game's config folder. */
    public static Path configDirectory() {
        return Platform.getConfigFolder().resolve("essence_ascendance");
    }
}
