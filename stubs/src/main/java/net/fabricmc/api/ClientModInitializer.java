// Stand-in for Fabric Loader's net.fabricmc.api.ClientModInitializer: a mod's client entry point.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
