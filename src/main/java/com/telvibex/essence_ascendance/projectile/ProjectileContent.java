/*
 * Declares the entity-type register in the essence_ascendance namespace and the magic bolt
 * projectile type in it. The type is built only when the register's supplier runs.
 */
package com.telvibex.essence_ascendance.projectile;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.projectile.Projectile;

/** The mod's projectile entity types: the magic bolt the client draws with its own renderer. */
public final class ProjectileContent {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create("essence_ascendance", Registries.ENTITY_TYPE);
    /**
     * Typed as a plain Projectile, in the MISC mob category.
     */
    public static final RegistrySupplier<EntityType<Projectile>> MAGIC_BOLT =
            ENTITY_TYPES.register("magic_bolt", () -> new EntityType<>(MobCategory.MISC, 4));

    private ProjectileContent() {
    }
}
