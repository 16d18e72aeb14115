// Stand-in for Minecraft's net.minecraft.client.sounds.SoundManager: the sound events read from every assets/<namespace>/sounds.json on the class path, and the sounds playing (recorded, not heard).
package net.minecraft.client.sounds;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class SoundManager {
    public static final Sound EMPTY_SOUND = new Sound(Identifier.withDefaultNamespace("empty"));
    public static final Sound INTENTIONALLY_EMPTY_SOUND = new Sound(Identifier.withDefaultNamespace("intentionally_empty"));
    private final Map<Identifier, WeighedSoundEvents> events = new HashMap<>();
    private final List<SoundInstance> playing = new ArrayList<>();

    /** Reads the sounds.json of the given namespaces. */
    public SoundManager(String... namespaces) {
        for (String namespace : namespaces) {
            try (InputStream in = SoundManager.class.getResourceAsStream("/assets/" + namespace + "/sounds.json")) {
                if (in == null) continue;
                JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                    JsonObject event = entry.getValue().getAsJsonObject();
                    List<Sound> sounds = new ArrayList<>();
                    // Each entry of "sounds" must be a plain string, because getAsString throws on
                    // a JSON object. Minecraft's sounds.json also accepts objects with a name,
                    // weight and other fields, so those entries fail here and no weights are read.
                    event.getAsJsonArray("sounds").forEach(s -> sounds.add(new Sound(Identifier.parse(s.getAsString()))));
                    events.put(Identifier.fromNamespaceAndPath(namespace, entry.getKey()), new WeighedSoundEvents(
                            event.has("subtitle") ? Component.translatable(event.get("subtitle").getAsString()) : null, sounds));
                }
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
    }

    public WeighedSoundEvents getSoundEvent(Identifier id) {
        return events.get(id);
    }

    /**
     * Only records the instance: unlike Minecraft, which resolves the sound and starts it in the
     * sound engine, nothing here is resolved, heard or ticked.
     */
    public void play(SoundInstance sound) {
        playing.add(sound);
    }

    public boolean isActive(SoundInstance sound) {
        return playing.contains(sound);
    }

    public void stop(SoundInstance sound) {
        playing.remove(sound);
    }

    /** Host: the sounds playing now, oldest first. */
    public List<SoundInstance> playing() {
        return List.copyOf(playing);
    }
}
