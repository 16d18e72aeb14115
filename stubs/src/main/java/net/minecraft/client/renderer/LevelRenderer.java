// Stand-in for Minecraft's net.minecraft.client.renderer.LevelRenderer: draws the level each frame; the host draws nothing.
package net.minecraft.client.renderer;

public class LevelRenderer {
}
