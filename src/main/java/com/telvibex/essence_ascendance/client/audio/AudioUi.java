/*
 * Holds the sink for UI sounds, which AudioRuntime installs; press wraps a screen and a control id
 * and hands them to the sink under the "ui.press" semantic. Until install runs, presses go to a
 * no-op.
 */
package com.telvibex.essence_ascendance.client.audio;

import java.util.Objects;
import java.util.function.BiConsumer;

/**
 * A dependency-free hook for UI sounds; AudioRuntime installs the real playback.
 */
public final class AudioUi {
    private static BiConsumer<String, Object> playback = (semantic, control) -> {};

    private AudioUi() {
    }

    public static void install(BiConsumer<String, Object> sink) {
        // A null sink is rejected, and the previous one stays in place.
        playback = Objects.requireNonNull(sink);
    }

    public static void press(Object screen, String control) {
        playback.accept("ui.press", new Control(screen, control));
    }

    private record Control(Object screen, String id) {
    }
}
