/*
 * Hooks the client Gui's render-state extraction and passes the same graphics extractor to the
 * skill effect overlay, then to the ascension animation, each frame. The delta tracker is received
 * but not used.
 */
package com.telvibex.essence_ascendance.fabric.mixin;

import com.telvibex.essence_ascendance.client.AscensionAnimation;
import com.telvibex.essence_ascendance.client.SkillEffectHudOverlay;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.DeltaTracker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Draws mod overlays after the whole extractRenderState pass, at TAIL, so they layer above what it draws.
 */
@Mixin(Gui.class)
abstract class SkillEffectHudMixin {
    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void essenceAscendance$renderSkillEffectHud(GuiGraphicsExtractor graphics,
                                                        DeltaTracker deltaTracker,
                                                        CallbackInfo callback) {
        SkillEffectHudOverlay.render(graphics);
        // Called after the skill overlay, so the ascension animation is drawn later and, by the
        // same ordering, layers above it.
        AscensionAnimation.render(graphics);
    }
}
