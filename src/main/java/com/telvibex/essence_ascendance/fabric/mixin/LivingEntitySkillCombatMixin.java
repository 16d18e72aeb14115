/*
 * Wraps living-entity combat so the mod's damage and skill services see swings, hits, health
 * damage and deaths. hurt runs inside the attunement damage handler, which in turn wraps a skill
 * damage frame around vanilla hurt. actuallyHurt is observed for health damage. On the server, die
 * is wrapped so that defeat, skill-death and player lifecycle hooks fire once per real death.
 * Main-hand swings that are also sent to the swinging entity are remembered for server players.
 */
package com.telvibex.essence_ascendance.fabric.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.telvibex.essence_ascendance.attunement.AttunementGameplay;
import com.telvibex.essence_ascendance.equipment.EquipmentDamageService;
import com.telvibex.essence_ascendance.lifecycle.PlayerRuntimeLifecycleService;
import com.telvibex.essence_ascendance.skill.effect.SkillEffectRuntime;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public abstract class LivingEntitySkillCombatMixin {
    /**
     * Shadowed vanilla death flag. It is read before and after die to tell whether this particular
     * call caused the death.
     */
    @Shadow
    protected boolean dead;

    @Inject(method = "swing(Lnet/minecraft/world/InteractionHand;Z)V", at = @At("RETURN"))
    private void essenceAscendance$serverInteractionSwing(
            InteractionHand hand,
            boolean sendToSelf,
            CallbackInfo callback
    ) {
        if (!sendToSelf || hand != InteractionHand.MAIN_HAND) {
            return;
        }
        Object self = this;
        if (self instanceof ServerPlayer) {
            EquipmentDamageService.rememberMainSwing((ServerPlayer) self);
        }
    }

    @WrapMethod(method = "actuallyHurt")
    private void essenceAscendance$damageMeasurement(
            DamageSource source,
            float amount,
            Operation<Void> original
    ) {
        EquipmentDamageService.observeSkillHealthDamage(
                (LivingEntity) (Object) this,
                source,
                () -> original.call(source, amount)
        );
    }

    @WrapMethod(method = "hurt")
    private boolean essenceAscendance$skillDamageScope(
            DamageSource source,
            float amount,
            Operation<Boolean> original
    ) {
        LivingEntity self = (LivingEntity) (Object) this;
        // Nesting order matters. Attunement handling is outermost, then the skill damage frame,
        // then vanilla hurt, so the frame stays open exactly for the vanilla call.
        return AttunementGameplay.damage(self, source, amount, () ->
                EquipmentDamageService.withSkillDamageFrame(self, source, () ->
                        original.call(source, amount)));
    }

    @WrapMethod(method = "die")
    private void essenceAscendance$completedSkillDeath(
            DamageSource source,
            Operation<Void> original
    ) {
        LivingEntity self = (LivingEntity) (Object) this;
        // Captured before the vanilla call, so a repeated die on an already dead entity does not
        // fire the death hooks a second time.
        boolean alreadyDead = dead;
        // Client-side deaths run vanilla only. They stay outside the skill death scope and fire
        // none of the hooks.
        if (self.level().isClientSide()) {
            original.call(source);
            return;
        }

        SkillEffectRuntime.duringNativeDeath(self, () -> {
            original.call(source);
            // Only react when this call actually transitioned the entity into death.
            if (alreadyDead || !dead) {
                return;
            }
            AttunementGameplay.defeated(self, source);
            SkillEffectRuntime.onLivingDeath(self, source);
            Object selfObject = self;
            if (selfObject instanceof ServerPlayer) {
                PlayerRuntimeLifecycleService.onDeath((ServerPlayer) selfObject);
            }
        });
    }
}
