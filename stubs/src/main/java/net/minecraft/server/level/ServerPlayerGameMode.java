// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayerGameMode: a server player's block-breaking state.
package net.minecraft.server.level;

public class ServerPlayerGameMode {
    private boolean isDestroyingBlock;
}
