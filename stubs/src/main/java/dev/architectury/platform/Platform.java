// Stand-in for Architectury's dev.architectury.platform.Platform: the loader this host plays (Fabric) and the mods loaded in it.
package dev.architectury.platform;

import dev.architectury.utils.Env;
import java.nio.file.Path;
import java.util.Map;
import java.util.HashMap;

public final class Platform {
    private static final Map<String, String> MODS = new HashMap<>(Map.of("minecraft", "26.1", "essence_ascendance", "1.0.0"));

    private static Env environment = Env.SERVER;

    private Platform() {}

    public static Env getEnvironment() {
        return environment;
    }

    /** Host: the client host plays the client side. */
    public static void setEnvironment(Env env) {
        environment = env;
    }

    public static boolean isFabric() {
        return true;
    }

    public static boolean isModLoaded(String id) {
        return MODS.containsKey(id);
    }

    /** The game's config folder, under the working directory. */
    public static Path getConfigFolder() {
        return Path.of("config");
    }

    public static Mod getMod(String id) {
        String version = MODS.get(id);
        if (version == null) throw new IllegalArgumentException("Mod not loaded: " + id);
        return () -> version;
    }

    /** Host: loads a mod of the given version (null unloads it). */
    public static void setMod(String id, String version) {
        if (version == null) MODS.remove(id);
        else MODS.put(id, version);
    }
}
