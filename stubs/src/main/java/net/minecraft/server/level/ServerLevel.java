// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel: a server-side level with its saved-data storage.
package net.minecraft.server.level;

import java.util.HashMap;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel {
    private final DimensionDataStorage dataStorage = new DimensionDataStorage(new HashMap<>());

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }
}
