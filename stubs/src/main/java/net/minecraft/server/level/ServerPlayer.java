// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer: a player on the server; messages it is sent are printed.
package net.minecraft.server.level;

import java.io.PrintStream;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.player.Player;
import java.util.OptionalInt;
import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetDataPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.world.MenuProvider;
import java.util.Optional;
import net.minecraft.world.level.portal.TeleportTransition;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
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

    /** Opens the menu and tells the player's client, which opens its screen; the menu's data slots follow it there. */
    @Override
    public OptionalInt openMenu(MenuProvider provider) {
        OptionalInt id = super.openMenu(provider);
        if (id.isEmpty()) return id;
        connection.send(new ClientboundOpenScreenPacket(id.getAsInt(), containerMenu.getType(), provider.getDisplayName()));
        containerMenu.setSynchronizer((menu, slot, value) -> connection.send(new ClientboundContainerSetDataPacket(menu.containerId, slot, value)));
        containerMenu.broadcastChanges();
        return id;
    }

    /** Closes the menu and tells the player's client. */
    @Override
    public void closeContainer() {
        int id = containerMenu.containerId;
        doCloseContainer();
        connection.send(new ClientboundContainerClosePacket(id));
    }

    /** Closes the menu without telling the client (it closed it itself). */
    public void doCloseContainer() {
        super.closeContainer();
    }

    /** Sends a chat line, or an action-bar line when overlay is set (the host prints both). */
    public void sendSystemMessage(Component message, boolean overlay) {
        out.println(message.getString());
    }
    /** The view distance the player's client asked for, in chunks. */
    public int requestedViewDistance() {
        return server.getPlayerList().getViewDistance();
    }

    public void setLastDeathLocation(Optional<?> location) {
    }

    /** One tick of the player: the open menu sends its changed data slots. */
    public void tick() {
        containerMenu.broadcastChanges();
    }

    /** A player's teleport (this host moves nothing). */
    @Override
    public ServerPlayer teleport(TeleportTransition transition) {
        return this;
    }
}
