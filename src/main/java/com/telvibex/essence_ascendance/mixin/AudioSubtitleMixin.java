/*
 * Lets CaptionRouter watch and steer the vanilla subtitle overlay. While the overlay builds its
 * render state, each background fill it draws is turned into absolute GUI bounds, and each caption
 * text it draws is passed through CaptionRouter before drawing. When a sound starts playing, only
 * a NativeAudio.Instance is offered to CaptionRouter first, and the overlay drops it if the router
 * refuses it. Sounds of any other type reach the overlay unchanged.
 */
package com.telvibex.essence_ascendance.mixin;

import com.telvibex.essence_ascendance.client.audio.CaptionRouter;
import com.telvibex.essence_ascendance.client.audio.NativeAudio;
import com.telvibex.essence_ascendance.client.ui.UiBounds;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.SubtitleOverlay;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.network.chat.Component;

import org.joml.Matrix3x2fStack;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.ModifyArgs;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.invoke.arg.Args;

@Mixin(SubtitleOverlay.class)
abstract class AudioSubtitleMixin {
	@ModifyArgs(
			method = "extractRenderState",
			at = @At(
					value = "INVOKE",
					target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;fill(IIIII)V"
			)
	)
	private void essenceAscendance$observeNativeBounds(Args args, GuiGraphicsExtractor graphics) {
		// The fill corners are local to the current pose, so the pose translation (m20, m21,
		// floored) is added to reach GUI space, and the size is right minus left by bottom minus
		// top. For example, translation (300, 200) with a local fill of (-40, -5, 40, 5) gives
		// bounds at (260, 195) sized 80 by 10. The arguments are only read, so the fill draws as
		// before.
		Matrix3x2fStack pose = graphics.pose();
		int translationX = (int) Math.floor(pose.m20());
		int translationY = (int) Math.floor(pose.m21());
		int localLeft = args.<Integer>get(0);
		int localTop = args.<Integer>get(1);
		int localRight = args.<Integer>get(2);
		int localBottom = args.<Integer>get(3);
		CaptionRouter.nativeBounds(graphics.guiWidth(), graphics.guiHeight(),
				new UiBounds(translationX + localLeft,
						translationY + localTop,
						localRight - localLeft,
						localBottom - localTop));
	}

	/**
	 * This runs at the head and is cancellable, so a refused native sound never reaches the
	 * overlay's own caption handling.
	 */
	@Inject(method = "onPlaySound", at = @At("HEAD"), cancellable = true)
	private void essenceAscendance$observeCaption(
			SoundInstance sound,
			WeighedSoundEvents events,
			float range,
			CallbackInfo ci
	) {
		if (sound instanceof NativeAudio.Instance instance) {
			boolean accepted = CaptionRouter.nativeSubtitle(instance, events.getSubtitle(), range);
			if (!accepted) ci.cancel();
		}
	}

	/**
	 * Index 1 is the Component argument of text(Font, Component, int, int, int). Whatever
	 * CaptionRouter returns is the text the overlay actually draws.
	 */
	@ModifyArg(
			method = "extractRenderState",
			at = @At(
					value = "INVOKE",
					target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;text(Lnet/minecraft/client/gui/Font;Lnet/minecraft/network/chat/Component;III)V"
			),
			index = 1
	)
	private Component essenceAscendance$nativeTextDrawn(Component text) {
		return CaptionRouter.nativeRendered(text);
	}
}
