// Stand-in for Minecraft's net.minecraft.world.effect.MobEffectInstance: an effect on an entity for a number of ticks.
package net.minecraft.world.effect;

public class MobEffectInstance {
    private int duration;
}
