// Stand-in for Minecraft's net.minecraft.server.MinecraftServer: the server that owns the levels.
package net.minecraft.server;

import net.minecraft.server.level.ServerLevel;

public class MinecraftServer {
    private final ServerLevel overworld = new ServerLevel();

    public ServerLevel overworld() {
        return overworld;
    }
}
