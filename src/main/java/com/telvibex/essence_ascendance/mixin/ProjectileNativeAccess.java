/*
 * Opens non-public Projectile members to mod code. These are the stored owner reference, a setter
 * for the flag that marks the projectile as having left its owner, the check for whether an entity
 * can be hit, and the impact routine that either hits a target or deflects the projectile.
 */
package com.telvibex.essence_ascendance.mixin;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileDeflection;
import net.minecraft.world.phys.HitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Projectile.class)
public interface ProjectileNativeAccess {
    @Accessor("owner")
    EntityReference<Entity> essenceAscendance$ownerReference();

    @Accessor("leftOwner")
    void essenceAscendance$leftOwner(boolean leftOwner);

    @Invoker("canHitEntity")
    boolean essenceAscendance$canHit(Entity target);

    @Invoker("hitTargetOrDeflectSelf")
    ProjectileDeflection essenceAscendance$impact(HitResult hitResult);
}
