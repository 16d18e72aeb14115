// Stand-in for Minecraft's net.minecraft.server.commands.GiveCommand: the /give command; a mixin target only (the host runs none of its code).
package net.minecraft.server.commands;

public class GiveCommand {
}
