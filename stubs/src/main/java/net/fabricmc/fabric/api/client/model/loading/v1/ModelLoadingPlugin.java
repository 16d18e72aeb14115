// Stand-in for Fabric API's net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin: plugins that hook model loading.
package net.fabricmc.fabric.api.client.model.loading.v1;

import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.event.Event;

@FunctionalInterface
public interface ModelLoadingPlugin {
    List<ModelLoadingPlugin> PLUGINS = new ArrayList<>();

    void initialize(Context context);

    /**
     * Only stored here; Fabric API calls initialize during model loading.
     */
    static void register(ModelLoadingPlugin plugin) {
        PLUGINS.add(plugin);
    }

    interface Context {
        Event<ModelModifier.AfterBakeBlock> modifyBlockModelAfterBake();
    }
}
