// Stand-in for Minecraft's net.minecraft.server.packs.resources.PreparableReloadListener: told when resources (re)load.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
}
