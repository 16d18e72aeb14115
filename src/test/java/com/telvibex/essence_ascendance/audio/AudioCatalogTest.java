/*
 * Checks the shipped catalog against what the calling code expects and against sounds.json, and
 * uses the small TEST catalog for the rules on choosing recipes and on loading. test() parses TEST
 * again on each call, so every caller, AudioEngineTest included, gets its own catalog.
 */
package com.telvibex.essence_ascendance.audio;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import net.minecraft.resources.Identifier;

class AudioCatalogTest {
    /** A small catalog for rule tests: a recipe with overlapping bands and a looping profile. */
    static final String TEST = """
        {"schema":1,"policies":{
         "playback":{"low":{"category":"PLAYERS","gain":1,"pitch":1,"attenuation":"none","priority":1},
                     "high":{"category":"PLAYERS","gain":1,"pitch":1,"attenuation":"none","priority":2},
                     "loop":{"category":"BLOCKS","gain":1,"pitch":1,"attenuation":"linear","priority":1}},
         "recipients":{"player":{"scope":"player"},"world":{"scope":"world","radius":16}},
         "admission":{"g":{"group":"g","perSource":1,"perGroup":2,"repeatTicks":0},
                      "r":{"group":"r","perSource":4,"perGroup":4,"repeatTicks":3}},
         "lifecycle":{"l":{"attackTicks":2,"releaseTicks":2,"restartBackoffTicks":5}}},
         "cues":{"t:a":{"playback":"low","recipients":"player","admission":"g","subtitleKey":"s.a"},
                 "t:hi":{"playback":"high","recipients":"player","admission":"g","subtitleKey":"s.hi"},
                 "t:r":{"playback":"low","recipients":"player","admission":"r","subtitleKey":"none"},
                 "t:loop":{"playback":"loop","recipients":"world","admission":"g","subtitleKey":"s.loop"}},
         "recipes":{"band":{"body":"t:a","minimumA":0,"maximumA":1,
                            "alternatives":[{"body":"t:hi","minimumA":0.5,"maximumA":2},{"body":"t:r","minimumB":5}]},
                    "loop":{"body":"t:loop"}},
         "sourceProfiles":{"loop":{"recipe":"loop","lifecycle":"l"}}}""";

    static AudioCatalog test() { return new AudioCatalog(JsonParser.parseString(TEST).getAsJsonObject()); }

    @org.junit.jupiter.api.Test
    void catalogHoldsEveryCueTheCodeNames() throws Exception {
        AudioCatalog catalog = AudioCatalog.get();
        // FeedbackDispatch.player callers need PLAYER, AudioUi.press needs UI, the glaive impact pulse is a world recipe.
        Map<String, AudioCatalog.Scope> semantics = Map.of("interface.acknowledge", AudioCatalog.Scope.PLAYER,
                "interface.denied", AudioCatalog.Scope.PLAYER, "ui.press", AudioCatalog.Scope.UI,
                "world.impact_pulse", AudioCatalog.Scope.WORLD);
        // Each named recipe must reach the audience scope its callers expect.
        semantics.forEach((id, scope) -> assertEquals(scope, catalog.recipe(id).audience().scope(), id));
        assertNotNull(catalog.recipe("essence_ascendance:interface.denied"));
        assertNotNull(catalog.profile("mobility.thrust"));
        // A beam profile must exist for both flag values at every active count from 0 to 8.
        for (int active = 0; active <= 8; active++) {
            assertNotNull(catalog.profile(AudioSources.beamProfile(true, active)));
            assertNotNull(catalog.profile(AudioSources.beamProfile(false, active)));
        }
        JsonObject sounds;
        // Reads sounds.json from the classpath; a missing resource leaves in null and fails the
        // test.
        try (var in = AudioCatalog.class.getResourceAsStream("/assets/essence_ascendance/sounds.json")) {
            sounds = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        // Every cue must be in the mod's namespace and registered in sounds.json, and the size
        // check after the loop catches extra entries in the file.
        for (AudioCatalog.Cue cue : catalog.cues()) {
            assertEquals("essence_ascendance", cue.id().getNamespace());
            assertTrue(sounds.has(cue.id().getPath()), cue.id().toString());
        }
        assertEquals(catalog.cues().size(), sounds.size());
    }

    @org.junit.jupiter.api.Test
    void recipeChoicesFirstMatchWinsAndNaNNeverMatches() {
        AudioCatalog catalog = test();
        // Traced on band: A 0.7 fits the body range 0 to 1 and gives t:a; 1.5 misses the body and
        // fits the first alternative, 0.5 to 2; A 5 with B 6 fits only minimumB 5 and gives t:r.
        assertEquals(Identifier.parse("t:a"), catalog.recipe("band", 0.7F, 0F).id());
        assertEquals(Identifier.parse("t:hi"), catalog.recipe("band", 1.5F, 0F).id());
        assertEquals(Identifier.parse("t:r"), catalog.recipe("band", 5F, 6F).id());
        // A NaN A makes every choice fail, even the one with no A bounds; A 5 with B 0 fits none;
        // both return null.
        assertNull(catalog.recipe("band", Float.NaN, 6F));
        assertNull(catalog.recipe("band", 5F, 0F));
        // The profile's body is the very recipe object the catalog holds, not a copy.
        assertSame(catalog.recipe("loop"), catalog.profile("loop").body());
    }

    @org.junit.jupiter.api.Test
    void loadingRefusesOtherSchemasAndProfilesWithoutAZeroChoice() {
        // Any schema other than 1 is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> new AudioCatalog(JsonParser.parseString(TEST.replace("\"schema\":1", "\"schema\":2")).getAsJsonObject()));
        // Pointing the profile at band and raising the body's minimum A to 0.1 leaves no choice
        // that fits A 0 and B 0; loading then throws NullPointerException.
        assertThrows(NullPointerException.class, () -> new AudioCatalog(JsonParser.parseString(
                TEST.replace("\"recipe\":\"loop\"", "\"recipe\":\"band\"").replace("\"minimumA\":0,", "\"minimumA\":0.1,"))
                .getAsJsonObject()));
    }
}
