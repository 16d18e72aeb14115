// Stand-in for Architectury's dev.architectury.registry.client.level.entity.EntityRendererRegistry: binds an entity type to its renderer factory.
package dev.architectury.registry.client.level.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public final class EntityRendererRegistry {
    /** The registered factories, keyed by the entity type's supplier (resolved when the game draws the entity). */
    public static final Map<Supplier<? extends EntityType<?>>, EntityRendererProvider<?>> PROVIDERS = new LinkedHashMap<>();

    private EntityRendererRegistry() {
    }

    public static <T extends Entity> void register(Supplier<? extends EntityType<? extends T>> type, EntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
    }
}
