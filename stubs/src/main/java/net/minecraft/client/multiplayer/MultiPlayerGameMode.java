// Stand-in for Minecraft's net.minecraft.client.multiplayer.MultiPlayerGameMode: the client's side of block breaking and item use.
package net.minecraft.client.multiplayer;

public class MultiPlayerGameMode {
    private boolean isDestroying;

    public void stopDestroyBlock() {
        isDestroying = false;
    }
}
