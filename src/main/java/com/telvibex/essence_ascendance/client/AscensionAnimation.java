package com.telvibex.essence_ascendance.client;

import com.telvibex.essence_ascendance.visual.transientfx.WorldVisualEvent;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Holds world feedback back while an ascension animation plays; with none playing nothing is deferred. */
public final class AscensionAnimation {
	private AscensionAnimation() {}

	/** True when the event was taken to be presented later, by running the given action. */
	public static boolean defer(WorldVisualEvent event, Runnable presentation) {
		return false;
	}

	/** Draws the playing animation over the HUD; with none playing nothing is drawn. */
	public static void render(GuiGraphicsExtractor graphics) {
	}
}
