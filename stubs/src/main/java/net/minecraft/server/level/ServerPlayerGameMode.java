// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayerGameMode: a player's block breaking and using on the server; a mixin target only (the host runs none of its code).
package net.minecraft.server.level;

public class ServerPlayerGameMode {
}
