package com.telvibex.essence_ascendance.fabric.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.telvibex.essence_ascendance.attunement.AttunementGameplay;
import com.telvibex.essence_ascendance.equipment.EquipmentDamageService;
import com.telvibex.essence_ascendance.lifecycle.PlayerRuntimeLifecycleService;
import com.telvibex.essence_ascendance.skill.effect.SkillEffectRuntime;

import net.minecraft.class_1268;
import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1309.class)
public abstract class LivingEntitySkillCombatMixin {
    @Shadow
    protected boolean field_6272;

    @Inject(method = "method_23667(Lnet/minecraft/class_1268;Z)V", at = @At("RETURN"))
    private void essenceAscendance$serverInteractionSwing(
            class_1268 hand,
            boolean sendToSelf,
            CallbackInfo callback
    ) {
        // Only main-hand swings that are also sent back to the swinging player are recorded.
        if (!sendToSelf || hand != class_1268.field_5808) {
            return;
        }
        Object self = this;
        if (self instanceof class_3222) {
            EquipmentDamageService.rememberMainSwing((class_3222) self);
        }
    }

    @WrapMethod(method = "method_6074")
    private void essenceAscendance$damageMeasurement(
            class_1282 source,
            float amount,
            Operation<Void> original
    ) {
        EquipmentDamageService.observeSkillHealthDamage(
                (class_1309) (Object) this,
                source,
                () -> original.call(source, amount)
        );
    }

    @WrapMethod(method = "method_5643")
    private boolean essenceAscendance$skillDamageScope(
            class_1282 source,
            float amount,
            Operation<Boolean> original
    ) {
        class_1309 self = (class_1309) (Object) this;
        // Order matters: the attunement handler wraps the skill damage frame, and the frame wraps
        // the original call, so both see the whole native damage pass.
        return AttunementGameplay.damage(self, source, amount, () ->
                EquipmentDamageService.withSkillDamageFrame(self, source, () ->
                        original.call(source, amount)));
    }

    @WrapMethod(method = "method_6078")
    private void essenceAscendance$completedSkillDeath(
            class_1282 source,
            Operation<Void> original
    ) {
        class_1309 self = (class_1309) (Object) this;
        // Read before the original call, so a second death call on an already dead entity can be
        // told apart from the call that kills it.
        boolean alreadyDead = field_6272;
        // Client-side deaths run the original only; every skill and lifecycle death hook is
        // limited to the server.
        if (self.method_37908().field_9236) {
            original.call(source);
            return;
        }

        SkillEffectRuntime.duringNativeDeath(self, () -> {
            original.call(source);
            // Only react when this call actually transitioned the entity into death.
            if (alreadyDead || !field_6272) {
                return;
            }
            AttunementGameplay.defeated(self, source);
            SkillEffectRuntime.onLivingDeath(self, source);
            Object selfObject = self;
            if (selfObject instanceof class_3222) {
                PlayerRuntimeLifecycleService.onDeath((class_3222) selfObject);
            }
        });
    }
}
