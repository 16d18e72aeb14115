// Stand-in for Minecraft's net.minecraft.world.entity.EntityType: the kind of an entity, its category and tracking range.
package net.minecraft.world.entity;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.projectile.FishingHook;

public class EntityType<T extends Entity> {
    public static final EntityType<FishingHook> FISHING_BOBBER = new EntityType<>(MobCategory.MISC, 4);
    private final MobCategory category;
    private final int clientTrackingRange;
    private final Holder.Reference<EntityType<?>> holder = () -> this;

    public EntityType(MobCategory category, int clientTrackingRange) {
        this.category = category;
        this.clientTrackingRange = clientTrackingRange;
    }

    public MobCategory getCategory() { return category; }
    /** In chunks. */
    public int clientTrackingRange() { return clientTrackingRange; }
    public Holder.Reference<EntityType<?>> builtInRegistryHolder() { return holder; }
}
