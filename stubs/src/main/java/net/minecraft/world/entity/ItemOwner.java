// Stand-in for Minecraft's net.minecraft.world.entity.ItemOwner: whatever holds or shows an item stack.
package net.minecraft.world.entity;

public interface ItemOwner {
    /** The owner as a living entity, or null when it is none. */
    LivingEntity asLivingEntity();
}
