package com.telvibex.essence_ascendance.client;

import com.telvibex.essence_ascendance.visual.transientfx.WorldVisualEvent;

/** Holds world feedback back while an ascension animation plays; with none playing nothing is deferred. */
public final class AscensionAnimation {
	private AscensionAnimation() {}

	/** True when the event was taken to be presented later, by running the given action. */
	public static boolean defer(WorldVisualEvent event, Runnable presentation) {
		return false;
	}
}
