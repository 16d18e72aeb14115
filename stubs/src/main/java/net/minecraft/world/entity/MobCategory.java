// Stand-in for Minecraft's net.minecraft.world.entity.MobCategory: groups of entities that despawn alike.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER, CREATURE, MISC;

    /** Beyond this many blocks from every player the entity despawns. */
    public int getDespawnDistance() { return 128; }
}
