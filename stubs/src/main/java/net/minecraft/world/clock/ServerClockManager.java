// Stand-in for Minecraft's net.minecraft.world.clock.ServerClockManager: the server's world clocks; a mixin target only (the host runs none of its code).
package net.minecraft.world.clock;

import net.minecraft.server.MinecraftServer;

public class ServerClockManager {
    private MinecraftServer server;

    void modifyClock() {}
}
