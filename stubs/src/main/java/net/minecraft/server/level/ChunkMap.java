// Stand-in for Minecraft's net.minecraft.server.level.ChunkMap: the server's chunk and entity tracking map; a mixin target only (the host runs none of its code).
package net.minecraft.server.level;

import net.minecraft.world.entity.Entity;

public class ChunkMap {
    protected void addEntity(Entity entity) {
    }
}
