// Stand-in for Minecraft's net.minecraft.server.permissions.PermissionSet: what a player or command source may do (operators: everything).
package net.minecraft.server.permissions;

public interface PermissionSet {
    PermissionSet ALL_PERMISSIONS = permission -> true;
    PermissionSet NO_PERMISSIONS = permission -> false;

    boolean hasPermission(Permission permission);
}
