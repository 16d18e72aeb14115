// Stand-in for Minecraft's net.minecraft.world.effect.MobEffectInstance: an effect on an entity for a number of ticks.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance {
    private int duration;
    private Holder<MobEffect> effect;

    public Holder<MobEffect> getEffect() {
        return effect;
    }

    public boolean tickServer(ServerLevel level, LivingEntity entity, Runnable changed) {
        return false;
    }
}
