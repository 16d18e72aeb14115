// Stand-in for Minecraft's net.minecraft.world.inventory.ContainerSynchronizer: where a server's menu sends its changed data slots (its player's client).
package net.minecraft.world.inventory;

public interface ContainerSynchronizer {
    void sendDataChange(AbstractContainerMenu menu, int id, int value);
}
