// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManager: the loaded packs' resources (here the class path).
package net.minecraft.server.packs.resources;

public interface ResourceManager {
}
