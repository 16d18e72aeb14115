// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer: a player on the server; messages it is sent are printed.
package net.minecraft.server.level;

import java.io.PrintStream;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private final PrintStream out;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, PrintStream out) {
        super(level, name);
        this.server = server;
        this.out = out;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public void sendSystemMessage(Component message) {
        out.println(message.getString());
    }
}
