// Stand-in for Minecraft's net.minecraft.server.permissions.Permission: a named permission.
package net.minecraft.server.permissions;

public record Permission(String name) {
}
