// Stand-in for Minecraft's net.minecraft.client.renderer.OutlineBufferSource: the buffers for entity outlines; draws nothing.
package net.minecraft.client.renderer;

public class OutlineBufferSource {
}
