// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel: the level as the client holds it.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.Level;
import net.minecraft.client.player.AbstractClientPlayer;

public class ClientLevel extends Level {
    private final List<AbstractClientPlayer> players = new ArrayList<>();

    @Override
    public boolean isClientSide() {
        return true;
    }

    @Override
    public List<AbstractClientPlayer> players() {
        return players;
    }

    private final ClientChunkCache chunkSource = new ClientChunkCache();

    public ClientChunkCache getChunkSource() {
        return chunkSource;
    }

    /** Host: a player the client sees joins this level. */
    public void addPlayer(AbstractClientPlayer player) {
        players.add(player);
    }

    /** The level's time advances one tick. */
    public void tickTime() {
        gameTime++;
    }
}
