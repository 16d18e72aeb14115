// Stand-in for Minecraft's net.minecraft.world.effect.MobEffectCategory: whether a status effect helps or harms.
package net.minecraft.world.effect;

public enum MobEffectCategory {
    HARMFUL
}
