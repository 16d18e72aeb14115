// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel: the level as the client holds it.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final List<Player> players = new ArrayList<>();

    @Override
    public boolean isClientSide() {
        return true;
    }

    @Override
    public List<? extends Player> players() {
        return players;
    }

    /** Host: a player the client sees joins this level. */
    public void addPlayer(Player player) {
        players.add(player);
    }

    /** The level's time advances one tick. */
    public void tickTime() {
        gameTime++;
    }
}
