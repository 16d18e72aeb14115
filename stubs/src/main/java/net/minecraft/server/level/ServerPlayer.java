// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer: a player on the server; messages it is sent are printed.
package net.minecraft.server.level;

import java.io.PrintStream;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    private final PrintStream out;
    private final PermissionSet permissions;
    private final PlayerAdvancements advancements = new PlayerAdvancements(this);

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, PermissionSet permissions, PrintStream out) {
        super(level, name);
        this.server = server;
        this.permissions = permissions;
        this.out = out;
    }

    public PermissionSet permissions() {
        return permissions;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public PlayerAdvancements getAdvancements() {
        return advancements;
    }

    public void sendSystemMessage(Component message) {
        out.println(message.getString());
    }

    /** Sends a chat line, or an action-bar line when overlay is set (the host prints both). */
    public void sendSystemMessage(Component message, boolean overlay) {
        out.println(message.getString());
    }
}
