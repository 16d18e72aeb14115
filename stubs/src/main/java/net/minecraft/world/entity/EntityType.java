// Stand-in for Minecraft's net.minecraft.world.entity.EntityType: the kind of an entity, its category and tracking range.
package net.minecraft.world.entity;

import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.entity.projectile.arrow.Arrow;

/**
 * Entity kinds with a category and a tracking range; unlike Minecraft, every type's registry
 * holder here carries the same key, minecraft:entity, not the id the type is registered under.
 */
public class EntityType<T extends Entity> {
    public static final EntityType<FishingHook> FISHING_BOBBER = new EntityType<>(MobCategory.MISC, 4);
    private final MobCategory category;
    private final int clientTrackingRange;
    private final Holder.Reference<EntityType<?>> holder;

    public EntityType(MobCategory category, int clientTrackingRange) {
        this.category = category;
        this.clientTrackingRange = clientTrackingRange;
        this.holder = new Holder.Reference<>(ResourceKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace("entity")), this, Set.of());
    }

    public MobCategory getCategory() { return category; }
    /** In chunks. */
    public int clientTrackingRange() { return clientTrackingRange; }
    public Holder.Reference<EntityType<?>> builtInRegistryHolder() { return holder; }
    public static final EntityType<Player> PLAYER = register("player", MobCategory.MISC, 32);
    public static final EntityType<Cat> CAT = register("cat", MobCategory.CREATURE, 8);
    public static final EntityType<Arrow> ARROW = register("arrow", MobCategory.MISC, 4);

    /** The host's own entity kinds, registered under their ids. */
    private static <T extends Entity> EntityType<T> register(String name, MobCategory category, int range) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, Identifier.withDefaultNamespace(name), new EntityType<>(category, range));
    }
}
