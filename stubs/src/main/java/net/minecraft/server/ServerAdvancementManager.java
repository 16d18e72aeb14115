// Stand-in for Minecraft's net.minecraft.server.ServerAdvancementManager: loads every data/<namespace>/advancement/**.json on the class path.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementTree;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Reads every advancement once, when constructed, from data/<namespace>/advancement/ JSON files on
 * the class path, keeping only each one's parent, display title, description, hidden flag and
 * criterion names. Minecraft instead loads advancements from data packs on each resource reload,
 * and also decodes their triggers, requirements and rewards.
 */
public class ServerAdvancementManager {
    private final Map<Identifier, AdvancementHolder> advancements = new HashMap<>();
    private final AdvancementTree tree;

    public ServerAdvancementManager() {
        try {
            for (URL url : Collections.list(ServerAdvancementManager.class.getClassLoader().getResources("data"))) {
                URI uri = url.toURI();
                if (!uri.getScheme().equals("jar")) {
                    load(Path.of(uri));
                } else try (FileSystem jar = FileSystems.newFileSystem(uri, Map.of())) {
                    load(jar.getPath("data"));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        tree = new AdvancementTree(advancements);
    }

    private void load(Path data) throws IOException {
        try (Stream<Path> namespaces = Files.list(data)) {
            for (Path namespace : namespaces.toList()) {
                Path root = namespace.resolve("advancement");
                if (!Files.isDirectory(root)) continue;
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : files.filter(f -> f.toString().endsWith(".json")).toList()) {
                        String path = root.relativize(file).toString().replace('\\', '/');
                        Identifier id = Identifier.fromNamespaceAndPath(namespace.getFileName().toString().replace("/", ""),
                                path.substring(0, path.length() - 5));
                        advancements.put(id, new AdvancementHolder(id, parse(JsonParser.parseString(Files.readString(file)).getAsJsonObject())));
                    }
                }
            }
        }
    }

    private static Advancement parse(JsonObject json) {
        Optional<DisplayInfo> display = Optional.ofNullable(json.getAsJsonObject("display")).map(d -> new DisplayInfo(
                text(d.get("title")), text(d.get("description")), d.has("hidden") && d.get("hidden").getAsBoolean()));
        return new Advancement(Optional.ofNullable(json.get("parent")).map(p -> Identifier.parse(p.getAsString())), display,
                Set.copyOf(json.getAsJsonObject("criteria").keySet()));
    }

    private static Component text(JsonElement json) {
        if (json == null) return Component.empty();
        if (json.isJsonPrimitive()) return Component.literal(json.getAsString());
        JsonObject object = json.getAsJsonObject();
        return object.has("translate") ? Component.translatable(object.get("translate").getAsString())
                : Component.literal(object.has("text") ? object.get("text").getAsString() : "");
    }

    public AdvancementHolder get(Identifier id) {
        return advancements.get(id);
    }

    public AdvancementTree tree() {
        return tree;
    }
}
