// Stand-in for Minecraft's net.minecraft.world.entity.projectile.ProjectileDeflection: how a hit projectile is turned aside; named only in a mixin invoker signature.
package net.minecraft.world.entity.projectile;

public interface ProjectileDeflection {
}
