package com.telvibex.essence_ascendance.client;

import dev.architectury.networking.NetworkManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;

/**
 * Hands received payloads to the client thread. World presentation queued for one connection and
 * level is dropped if, when it runs, the client has moved on to another or the resources reloaded.
 */
public final class ClientPacketDispatch {
    private static ClientPacketListener connection;
    private static ClientLevel level;
    private static int generation;

    private ClientPacketDispatch() {
    }

    public static void init() {
        preparePresentationConnection();
    }

    public static void queue(NetworkManager.PacketContext context, Runnable task) {
        context.queue(task);
    }

    public static void queueWorld(NetworkManager.PacketContext context, Runnable task) {
        preparePresentationConnection();
        int queuedFor = generation;
        context.queue(() -> {
            preparePresentationConnection();
            if (queuedFor == generation) task.run();
        });
    }

    /** A new connection or level starts a new generation; world work queued before it is dropped. */
    public static void preparePresentationConnection() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.getConnection() != connection || mc.level != level) {
            connection = mc.getConnection();
            level = mc.level;
            generation++;
        }
    }

    public static void resourcesReloaded() {
        generation++;
    }
}
