// Stand-in for Minecraft's net.minecraft.world.level.portal.TeleportTransition: where and how an entity is teleported (a mixin names it as the teleport's parameter).
package net.minecraft.world.level.portal;

public class TeleportTransition {
}
