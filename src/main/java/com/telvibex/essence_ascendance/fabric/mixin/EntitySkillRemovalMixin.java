/*
 * Hooks entity removal on both sides of vanilla setting the removal. At the head, rod outcomes and
 * companion outcomes are told of the removal, and companions also receive the reason. At the
 * return, the skill effect runtime releases the entity, but only on the server.
 */
package com.telvibex.essence_ascendance.fabric.mixin;

import com.telvibex.essence_ascendance.gameplay.CompanionOutcomes;
import com.telvibex.essence_ascendance.gameplay.RodOutcomes;
import com.telvibex.essence_ascendance.skill.effect.SkillEffectRuntime;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Entity.class)
public abstract class EntitySkillRemovalMixin {
    /**
     * Before the removal is set, so a living rod target still reads alive unless it died; a removed
     * cat's companion evidence closes.
     */
    @Inject(method = "setRemoved", at = @At("HEAD"))
    private void essenceAscendance$releaseRodTarget(Entity.RemovalReason reason, CallbackInfo callback) {
        RodOutcomes.removed((Entity) (Object) this);
        CompanionOutcomes.removed((Entity) (Object) this, reason);
    }

    /**
     * Injected at return, unlike the head hook above, so the skill runtime is notified after
     * vanilla's setRemoved has finished.
     */
    @Inject(method = "setRemoved", at = @At("RETURN"))
    private void essenceAscendance$releaseSkillTarget(
            Entity.RemovalReason reason,
            CallbackInfo callback
    ) {
        Entity self = (Entity) (Object) this;
        if (!self.level().isClientSide()) {
            SkillEffectRuntime.onEntityRemoved(self);
        }
    }
}
