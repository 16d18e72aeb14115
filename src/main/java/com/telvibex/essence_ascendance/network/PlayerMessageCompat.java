package com.telvibex.essence_ascendance.network;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Sends a system message to one player, in chat or on the action bar. */
public final class PlayerMessageCompat {
    private PlayerMessageCompat() {}

    public static void send(ServerPlayer player, Component message, boolean actionBar) {
        player.sendSystemMessage(message, actionBar);
    }
}
