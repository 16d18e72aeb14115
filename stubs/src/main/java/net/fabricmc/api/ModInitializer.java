// Stand-in for Fabric Loader's net.fabricmc.api.ModInitializer: the common ("main") entry point of a mod.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
