// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel: a level on the server, with its saved data; its players are the server's players in it.
package net.minecraft.server.level;

import java.util.List;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, DimensionDataStorage dataStorage) {
        this.server = server;
        this.dataStorage = dataStorage;
    }

    @Override
    public boolean isClientSide() {
        return false;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers().stream().filter(p -> p.level() == this).toList();
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    /** One tick: the game time advances and every entity ages. */
    public void tick() {
        gameTime++;
        clockTime++;
        getAllEntities().forEach(entity -> entity.tickCount++);
    }

    /** The default world clock: advances with each tick; the host's levels have a sky and a moving clock. */
    private long clockTime;

    public long getDefaultClockTime() {
        return clockTime;
    }

    public DimensionType dimensionType() {
        return new DimensionType(true, false);
    }

    public void unload(LevelChunk chunk) {
    }
}
