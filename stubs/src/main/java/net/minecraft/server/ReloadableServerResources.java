// Stand-in for Minecraft's net.minecraft.server.ReloadableServerResources: the server's reloadable data (recipes, tags); a mixin target only (the host runs none of its code).
package net.minecraft.server;

public class ReloadableServerResources {
    public void updateComponentsAndStaticRegistryTags() {
    }
}
