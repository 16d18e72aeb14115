// Stand-in for Minecraft's net.minecraft.client.renderer.SubmitNodeCollector: collects the draw submissions of a frame; ignored here.
package net.minecraft.client.renderer;

public interface SubmitNodeCollector {
}
