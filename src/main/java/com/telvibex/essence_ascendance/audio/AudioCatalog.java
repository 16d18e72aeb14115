/*
 * Loads a bundled JSON catalog once, on first use, and turns it into read-only lookup tables of
 * sound cues, recipes and source profiles. The constructor builds in dependency order. It reads
 * the shared playback, recipients and admission policy tables first. Cues then refer to those
 * policies by name, recipe choices refer to cues, and profiles refer to recipes, so each stage
 * needs the maps filled before it. A recipe maps two float inputs to the first choice whose bounds
 * accept them. Any dangling reference aborts construction through requireNonNull.
 */
package com.telvibex.essence_ascendance.audio;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;

/** Closed audio model loaded from the generated catalog. */
public final class AudioCatalog {
    private static final String RESOURCE = "/assets/essence_ascendance/audio/catalog.json";

    public enum Scope { WORLD, PLAYER, UI }
    public record Playback(SoundSource category, float gain, float pitch, boolean spatial,
            int priority) { }
    public record Audience(Scope scope, double radius) { }
    public record Admission(String group, int perSource, int perGroup, int repeatTicks) { }
    public record Cue(Identifier id, Playback playback, Audience audience, Admission admission,
            String subtitle) { }
    public record Lifecycle(int attackTicks, int releaseTicks, int restartBackoffTicks) { }
    public record Profile(Cue body, Lifecycle lifecycle) { }

    /**
     * A choice accepts only finite inputs with a and b at or above their minimums and a at or
     * below maxA; b has no upper bound. Example: minA 0.5, maxA 2, minB unset (-Float.MAX_VALUE)
     * makes (1.0, -3) return body, while (2.5, 0) and (NaN, 0) return null.
     */
    private record Choice(Cue body, float minA, float minB, float maxA) {
        Cue resolve(float a, float b) {
            return Float.isFinite(a) && Float.isFinite(b) && a >= minA && b >= minB && a <= maxA
                    ? body : null;
        }
    }

    /**
     * Choices are tried in list order, so the primary entry wins over alternatives when both
     * accept; null means no choice accepted the inputs.
     */
    private record Recipe(List<Choice> choices) {
        Cue resolve(float a, float b) {
            for (Choice choice : choices) {
                Cue cue = choice.resolve(a, b);
                if (cue != null) return cue;
            }
            return null;
        }
    }

    /**
     * The catalog is parsed on the first get() call, and class initialization guarantees that load
     * runs once; a load failure surfaces on that call as an ExceptionInInitializerError.
     */
    private static final class Holder {
        private static final AudioCatalog INSTANCE = load();
    }

    public static AudioCatalog get() { return Holder.INSTANCE; }

    private final Map<Identifier, Cue> cues;
    private final Map<String, Recipe> recipes;
    private final Map<String, Profile> profiles;

    public Collection<Cue> cues() { return cues.values(); }
    public Cue cue(Identifier id) { return cues.get(id); }
    /**
     * With inputs (0, 0) the result is the first choice whose range includes zero on both axes,
     * which need not be the primary one.
     */
    public Cue recipe(String key) { return recipe(key, 0.0f, 0.0f); }
    public Cue recipe(String key, float a, float b) {
        Recipe recipe = recipes.get(key);
        // Falls back to the key without its namespace prefix, so "essence_ascendance:x" finds a
        // recipe stored as "x"; unknown keys yield null.
        if (recipe == null && key.startsWith("essence_ascendance:")) {
            recipe = recipes.get(key.substring("essence_ascendance:".length()));
        }
        return recipe == null ? null : recipe.resolve(a, b);
    }
    public Profile profile(String id) { return profiles.get(id); }
    public Set<String> profileIds() { return profiles.keySet(); }
    public Set<String> recipeIds() { return recipes.keySet(); }

    private static AudioCatalog load() {
        // try-with-resources closes the stream on success or failure; a missing resource is raised
        // as IOException so it and read errors both become one IllegalStateException.
        try (InputStream stream = AudioCatalog.class.getResourceAsStream(RESOURCE)) {
            if (stream == null) throw new IOException("Missing generated audio catalog");
            return new AudioCatalog(JsonParser.parseReader(new InputStreamReader(stream,
                    StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (IOException exception) {
            throw new IllegalStateException("Cannot load audio definitions", exception);
        }
    }

    public AudioCatalog(JsonObject root) {
        // Only schema 1 is accepted; an absent schema key throws NullPointerException here
        // instead.
        if (root.get("schema").getAsInt() != 1) {
            throw new IllegalArgumentException("Audio schema");
        }
        JsonObject policies = root.getAsJsonObject("policies");
        Map<String, Playback> playback = new HashMap<>();
        policies.getAsJsonObject("playback").entrySet().forEach(entry -> {
            JsonObject p = entry.getValue().getAsJsonObject();
            // Category must name a SoundSource constant exactly or valueOf throws; spatial is true
            // only for the attenuation string "linear".
            playback.put(entry.getKey(), new Playback(SoundSource.valueOf(s(p, "category")),
                    f(p, "gain"), f(p, "pitch"), s(p, "attenuation").equals("linear"), i(p, "priority")));
        });
        Map<String, Audience> recipients = new HashMap<>();
        policies.getAsJsonObject("recipients").entrySet().forEach(entry -> {
            JsonObject p = entry.getValue().getAsJsonObject();
            // Upper-casing with Locale.ROOT maps "world" to WORLD regardless of the default
            // locale; radius is 0.0 when absent.
            recipients.put(entry.getKey(), new Audience(Scope.valueOf(s(p, "scope").toUpperCase(Locale.ROOT)),
                    p.has("radius") ? p.get("radius").getAsDouble() : 0.0));
        });
        Map<String, Admission> admission = new HashMap<>();
        policies.getAsJsonObject("admission").entrySet().forEach(entry -> {
            JsonObject p = entry.getValue().getAsJsonObject();
            admission.put(entry.getKey(), new Admission(s(p, "group"), i(p, "perSource"),
                    i(p, "perGroup"), i(p, "repeatTicks")));
        });
        // Insertion order keeps cues in JSON order, which is the order cues() hands them to
        // registration.
        Map<Identifier, Cue> definitions = new LinkedHashMap<>();
        root.getAsJsonObject("cues").entrySet().forEach(entry -> {
            JsonObject p = entry.getValue().getAsJsonObject();
            Identifier id = Identifier.parse(entry.getKey());
            // An unknown policy name makes requireNonNull throw, failing the whole load.
            definitions.put(id, new Cue(id, Objects.requireNonNull(playback.get(s(p, "playback"))),
                    Objects.requireNonNull(recipients.get(s(p, "recipients"))),
                    Objects.requireNonNull(admission.get(s(p, "admission"))), s(p, "subtitleKey")));
        });
        // Must be assigned before recipes are parsed, because choice() finds bodies through cue().
        cues = Collections.unmodifiableMap(definitions);
        Map<String, Recipe> resolved = new HashMap<>();
        root.getAsJsonObject("recipes").entrySet().forEach(entry -> {
            JsonObject p = entry.getValue().getAsJsonObject();
            List<Choice> choices = new ArrayList<>();
            choices.add(choice(p));
            if (p.has("alternatives")) {
                for (JsonElement alternative : p.getAsJsonArray("alternatives")) {
                    choices.add(choice(alternative.getAsJsonObject()));
                }
            }
            resolved.put(entry.getKey(), new Recipe(List.copyOf(choices)));
        });
        recipes = Map.copyOf(resolved);
        Map<String, Profile> loadedProfiles = new HashMap<>();
        root.getAsJsonObject("sourceProfiles").entrySet().forEach(entry -> {
            JsonObject p = entry.getValue().getAsJsonObject();
            // An unknown lifecycle name leaves l null and throws in i(). recipe(...) resolves with
            // zero inputs, so each profile's body is fixed at load time to the choice that accepts
            // (0, 0), and it needs recipes already assigned.
            JsonObject l = policies.getAsJsonObject("lifecycle").getAsJsonObject(s(p, "lifecycle"));
            loadedProfiles.put(entry.getKey(), new Profile(
                    Objects.requireNonNull(recipe(s(p, "recipe"))), new Lifecycle(i(l, "attackTicks"),
                    i(l, "releaseTicks"), i(l, "restartBackoffTicks"))));
        });
        profiles = Map.copyOf(loadedProfiles);
    }
    private Choice choice(JsonObject p) {
        // Absent bounds default to the extreme finite floats, so they never reject a finite input;
        // a body id not among the cues throws.
        return new Choice(Objects.requireNonNull(cue(Identifier.parse(s(p, "body")))),
                p.has("minimumA") ? f(p, "minimumA") : -Float.MAX_VALUE,
                p.has("minimumB") ? f(p, "minimumB") : -Float.MAX_VALUE,
                p.has("maximumA") ? f(p, "maximumA") : Float.MAX_VALUE);
    }
    /**
     * Each helper throws NullPointerException when the key is absent.
     */
    private static String s(JsonObject p, String k) { return p.get(k).getAsString(); }
    private static int i(JsonObject p, String k) { return p.get(k).getAsInt(); }
    private static float f(JsonObject p, String k) { return p.get(k).getAsFloat(); }
}
