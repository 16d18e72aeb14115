package com.telvibex.essence_ascendance.fabric.mixin;

import com.telvibex.essence_ascendance.client.AscensionAnimation;
import com.telvibex.essence_ascendance.client.SkillEffectHudOverlay;

import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Draws mod overlays after the whole method_1753 pass, at TAIL, so they layer above what it draws.
 */
@Mixin(class_329.class)
abstract class SkillEffectHudMixin {
    @Inject(method = "method_1753", at = @At("TAIL"))
    private void essenceAscendance$renderSkillEffectHud(class_332 graphics,
                                                        class_9779 deltaTracker,
                                                        CallbackInfo callback) {
        // Order sets layering: the ascension animation is drawn after, and so over, the skill
        // effect overlay.
        SkillEffectHudOverlay.render(graphics);
        AscensionAnimation.render(graphics);
    }
}
