// Stand-in for Architectury's dev.architectury.registry.ReloadListenerRegistry: mods add listeners to the client's or server's resource reloads.
package dev.architectury.registry;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

public final class ReloadListenerRegistry {
    private static final List<PreparableReloadListener> CLIENT = new ArrayList<>();

    private ReloadListenerRegistry() {}

    /** Server data listeners are not reloaded in this host; client ones are, by {@link #reloadClientResources}. */
    public static void register(PackType type, PreparableReloadListener listener, Identifier id) {
        if (type == PackType.CLIENT_RESOURCES) CLIENT.add(listener);
    }

    /** Host: the client (re)loads its resources, as at its start. */
    public static void reloadClientResources() {
        ResourceManager manager = new ResourceManager() {};
        for (PreparableReloadListener listener : CLIENT) {
            if (listener instanceof ResourceManagerReloadListener reload) reload.onResourceManagerReload(manager);
        }
    }
}
