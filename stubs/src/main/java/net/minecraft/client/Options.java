// Stand-in for Minecraft's net.minecraft.client.Options: the client's key mappings and settings.
package net.minecraft.client;

public class Options {
    public final KeyMapping keyAttack = new KeyMapping();
    public final KeyMapping keyUse = new KeyMapping();
    public boolean hideGui;
    private int renderDistance = 12;

    public int getEffectiveRenderDistance() {
        return renderDistance;
    }
}
