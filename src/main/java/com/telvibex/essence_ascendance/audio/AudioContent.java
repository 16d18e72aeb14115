/*
 * Registers a sound event for every catalog cue through one deferred register and keeps the
 * returned suppliers by cue id for lookup. init() must run before event(); later calls do nothing.
 */
package com.telvibex.essence_ascendance.audio;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

/** Registers one sound event per catalog cue, once. */
public final class AudioContent {
    private static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create("essence_ascendance", Registries.SOUND_EVENT);
    private static final Map<Identifier, RegistrySupplier<SoundEvent>> EVENTS = new HashMap<>();
    private static boolean initialized;

    private AudioContent() { }

    public static void init() {
        if (initialized) return;
        // Both the registry name and the created variable-range event reuse the cue id.
        for (AudioCatalog.Cue cue : AudioCatalog.get().cues()) {
            EVENTS.put(cue.id(), SOUNDS.register(cue.id(),
                    () -> SoundEvent.createVariableRangeEvent(cue.id())));
        }
        SOUNDS.register();
        initialized = true;
    }

    public static SoundEvent event(AudioCatalog.Cue cue) {
        // A cue not registered by init() has no entry, so this throws NullPointerException.
        return EVENTS.get(cue.id()).get();
    }
}
