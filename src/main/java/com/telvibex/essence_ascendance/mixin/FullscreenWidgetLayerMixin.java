/*
 * Every hook first checks whether the screen is a FullscreenScreen or a FullscreenContainerScreen
 * and does nothing for any other screen. Add calls are stopped at their head, while the clearing
 * runs when init and rebuildWidgets return and at the head of runNarration.
 */
package com.telvibex.essence_ascendance.mixin;

import com.telvibex.essence_ascendance.client.ui.fullscreen.FullscreenContainerScreen;
import com.telvibex.essence_ascendance.client.ui.fullscreen.FullscreenScreen;

import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Dynamic;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * A fullscreen composition owns separate widgets and must not add to the screen's
 * native widget list. Widget registration is skipped and the native list is
 * cleared after init, rebuild and before narration.
 */
@Mixin(Screen.class)
public abstract class FullscreenWidgetLayerMixin {
    @Shadow protected abstract void clearWidgets();
    @Shadow public abstract void clearFocus();

    @Unique
    private boolean essenceAscendance$composedWidgetLayer() {
        // The cast to Object is needed because the mixin class is unrelated to these screen types,
        // so a direct instanceof would not compile.
        return (Object) this instanceof FullscreenScreen
            || (Object) this instanceof FullscreenContainerScreen;
    }

    @Inject(method = { "addRenderableWidget", "addWidget" }, at = @At("HEAD"), cancellable = true)
    private void essenceAscendance$composedWidgets(GuiEventListener widget, CallbackInfoReturnable<GuiEventListener> cir) {
        // Handing back the given widget keeps the return contract for callers that chain on it,
        // while the widget never enters the screen's lists.
        if (essenceAscendance$composedWidgetLayer()) cir.setReturnValue(widget);
    }

    @Inject(method = "addRenderableOnly", at = @At("HEAD"), cancellable = true)
    private void essenceAscendance$composedRenderables(Renderable widget, CallbackInfoReturnable<Renderable> cir) {
        if (essenceAscendance$composedWidgetLayer()) cir.setReturnValue(widget);
    }

    /**
     * With require = 0, a missing target method does not fail the mixin. Remapping is off because
     * this name is not a vanilla one.
     */
    @Inject(method = "addEventWidget", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    @Dynamic("NeoForge Screen initialization event adapter; absent on Fabric")
    private void essenceAscendance$composedEventWidgets(GuiEventListener widget, CallbackInfo ci) {
        if (essenceAscendance$composedWidgetLayer()) ci.cancel();
    }

    /**
     * Clearing on return removes any widget that reached the native list during init or rebuild by
     * a path the add hooks do not block.
     */
    @Inject(method = { "init(Lnet/minecraft/client/Minecraft;II)V", "rebuildWidgets" }, at = @At("RETURN"))
    private void essenceAscendance$finishComposedWidgets(CallbackInfo ci) {
        essenceAscendance$clearNativeWidgets();
    }

    @Inject(method = "runNarration", at = @At("HEAD"))
    private void essenceAscendance$composedNarration(CallbackInfo ci) {
        essenceAscendance$clearNativeWidgets();
    }

    @Unique
    private void essenceAscendance$clearNativeWidgets() {
        if (essenceAscendance$composedWidgetLayer()) {
            // Focus is cleared first, so the screen does not keep a focused element that has just
            // been removed from its list.
            clearFocus();
            clearWidgets();
        }
    }
}
