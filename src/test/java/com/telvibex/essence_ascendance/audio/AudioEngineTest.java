/*
 * Drives AudioEngine over the TEST catalog through a recording Sink, moving time forward with
 * explicit tick calls. played keeps every voice the engine started, in order, and each Voice logs
 * every gain it was given, starting with the one passed to play. Admission, repeat and lifecycle
 * numbers all come from the TEST policies.
 */
package com.telvibex.essence_ascendance.audio;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class AudioEngineTest {
    /**
     * Tests set alive to false themselves to stand for a sound that ended on its own.
     */
    static final class Voice implements AudioEngine.Voice {
        boolean alive = true;
        final List<Float> gains = new ArrayList<>();
        public boolean alive() { return alive; }
        public void update(Vec3 position, float gain, float pitch) { gains.add(gain); }
        public void close() { alive = false; }
    }

    final AudioCatalog catalog = AudioCatalogTest.test();
    final List<Voice> played = new ArrayList<>();
    final AudioEngine engine = new AudioEngine(new AudioEngine.Sink() {
        // Reports the catalog's playback gain unchanged, so gains seen in the tests are the
        // engine's own envelope.
        public float gain(AudioCatalog.Cue cue) { return cue.playback().gain(); }
        public AudioEngine.Voice play(AudioCatalog.Cue cue, AudioEngine.Context context, boolean looping, float gain) {
            Voice voice = new Voice();
            voice.gains.add(gain);
            played.add(voice);
            return voice;
        }
        public void caption(AudioCatalog.Cue cue, AudioEngine.Context context, long tick) { }
    });

    AudioCatalog.Cue cue(String id) { return catalog.cue(Identifier.parse(id)); }
    /**
     * The source and the occurrence number form the context, placed at the origin.
     */
    boolean shot(String cue, Object source, long occurrence) {
        return engine.oneShot(cue(cue), new AudioEngine.Context(source, Vec3.ZERO, occurrence));
    }

    @Test
    void admissionPerSourceAndGroupEvictsOnlyWeakerVoices() {
        engine.tick(1, Vec3.ZERO);
        assertTrue(shot("t:a", "s1", 1));
        assertTrue(shot("t:a", "s1", 2));          // accepted, but the source already holds its one voice
        assertFalse(shot("t:a", "s2", 1));         // same cue and occurrence is played once
        assertTrue(shot("t:a", "s2", 3));
        assertTrue(shot("t:a", "s3", 4));          // group full, equal priority: no victim
        // Only s1's first shot and s2's shot at occurrence 3 produced voices; admission g allows
        // one voice per source and two per group.
        assertEquals(2, played.size());
        assertTrue(shot("t:hi", "s4", 5));         // higher priority evicts one weaker voice
        assertEquals(3, played.size());
        assertEquals(2, engine.voices());
        // The group still holds two voices, so one of the two equal-priority voices was closed to
        // make room.
        assertFalse(played.get(0).alive && played.get(1).alive);
    }

    @Test
    void repeatTicksRefuseTheSameSourceAndCueUntilTheyPass() {
        engine.tick(1, Vec3.ZERO);
        // Cue t:r uses admission r, which has repeatTicks 3.
        assertTrue(shot("t:r", "s", 1));
        assertTrue(shot("t:r", "other", 2));
        engine.tick(3, Vec3.ZERO);
        // At tick 3, two ticks after the first, source s is refused; at tick 4 it is accepted,
        // while "other" was never held back.
        assertFalse(shot("t:r", "s", 3));
        engine.tick(4, Vec3.ZERO);
        assertTrue(shot("t:r", "s", 4));
    }

    @Test
    void profileAttacksReleasesAndStaysStopped() {
        // This profile's lifecycle l has attack 2, release 2 and restart backoff 5.
        AudioCatalog.Profile profile = catalog.profile("loop");
        Object key = new Object();
        AudioEngine.Context context = new AudioEngine.Context(key, Vec3.ZERO, 0);
        engine.tick(1, Vec3.ZERO);
        engine.reconcile(key, profile, context, true, 1, () -> true);
        engine.tick(2, Vec3.ZERO);
        engine.tick(3, Vec3.ZERO);
        Voice voice = played.getFirst();
        // The play call starts at gain 0 and the two attack ticks raise it to 0.5 and then 1.
        assertEquals(List.of(0F, .5F, 1F), voice.gains);
        // Revision 2 with false starts the release: the ticks add 1 and then 0.5, the voice is
        // closed, and the source is dropped.
        engine.reconcile(key, profile, context, false, 2, () -> true);
        for (int t = 4; t <= 6; t++) engine.tick(t, Vec3.ZERO);
        assertEquals(List.of(0F, .5F, 1F, 1F, .5F), voice.gains);
        assertFalse(voice.alive);
        assertEquals(0, engine.sources());
        engine.reconcile(key, profile, context, true, 2, () -> true);   // late message of the stopped revision
        assertEquals(0, engine.sources());
        // A newer revision starts the source again after the stop.
        engine.reconcile(key, profile, context, true, 3, () -> true);
        assertEquals(1, engine.sources());
    }

    @Test
    void deadLoopWaitsForItsBackoffBeforeRestarting() {
        Object key = new Object();
        engine.tick(1, Vec3.ZERO);
        engine.reconcile(key, catalog.profile("loop"), new AudioEngine.Context(key, Vec3.ZERO, 0), true, 1, () -> true);
        engine.tick(2, Vec3.ZERO);
        // Marking the voice dead at tick 2 gives no new voice through tick 11 and a second one at
        // tick 12.
        played.getFirst().alive = false;
        for (int t = 3; t <= 11; t++) engine.tick(t, Vec3.ZERO);
        assertEquals(1, played.size());
        engine.tick(12, Vec3.ZERO);
        assertEquals(2, played.size());
    }
}
