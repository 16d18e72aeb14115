package com.telvibex.essence_ascendance.network;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Sends a player a message in chat, or above the hotbar when {@code overlay} is set.
 */
public final class PlayerMessageCompat {
    private PlayerMessageCompat() {}

    public static void send(ServerPlayer player, Component message, boolean overlay) {
        player.sendSystemMessage(message, overlay);
    }
}
