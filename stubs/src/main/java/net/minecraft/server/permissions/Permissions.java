// Stand-in for Minecraft's net.minecraft.server.permissions.Permissions: the game's permissions.
package net.minecraft.server.permissions;

public final class Permissions {
    public static final Permission COMMANDS_GAMEMASTER = new Permission("commands.gamemaster");

    private Permissions() {}
}
