// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource: what dealt a hit (members come as the project's callers need them).
package net.minecraft.world.damagesource;

public class DamageSource {
}
