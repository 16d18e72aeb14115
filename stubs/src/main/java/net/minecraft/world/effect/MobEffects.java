// Stand-in for Minecraft's net.minecraft.world.effect.MobEffects: the status effects this project names.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    public static final Holder<MobEffect> LEVITATION = effect();

    private MobEffects() {}

    private static Holder<MobEffect> effect() {
        MobEffect effect = new MobEffect();
        return () -> effect;
    }
}
