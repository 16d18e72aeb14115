// Stand-in for Minecraft's net.minecraft.server.commands.DamageCommand: the /damage command; a mixin target only (the host runs none of its code).
package net.minecraft.server.commands;

public class DamageCommand {
}
