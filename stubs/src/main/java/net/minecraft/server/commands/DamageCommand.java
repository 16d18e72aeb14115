// Stand-in for Minecraft's net.minecraft.server.commands.DamageCommand: the /damage command; a mixin target only (the host runs none of its code).
package net.minecraft.server.commands;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

public class DamageCommand {
    private static int damage(CommandSourceStack source, Entity target, float amount, DamageSource damageSource) {
        return 0;
    }
}
