package com.telvibex.essence_ascendance.fabric.mixin;

import com.telvibex.essence_ascendance.skill.effect.SkillEffectRuntime;

import net.minecraft.class_1297;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1297.class)
public abstract class EntitySkillRemovalMixin {
    @Inject(method = "method_31745", at = @At("RETURN"))
    private void essenceAscendance$releaseSkillTarget(
            class_1297.class_5529 reason,
            CallbackInfo callback
    ) {
        class_1297 self = (class_1297) (Object) this;
        // Skill targets are only released on the logical server; client-side removals are ignored.
        if (!self.method_37908().field_9236) {
            SkillEffectRuntime.onEntityRemoved(self);
        }
    }
}
