// Stand-in for Minecraft's net.minecraft.world.Container: something that holds item slots (named by the project's type checks).
package net.minecraft.world;

public interface Container {
    int getContainerSize();

    net.minecraft.world.item.ItemStack removeItemNoUpdate(int slot);
}
