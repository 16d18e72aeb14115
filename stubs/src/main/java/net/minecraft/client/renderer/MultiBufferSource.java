// Stand-in for Minecraft's net.minecraft.client.renderer.MultiBufferSource: hands out vertex consumers by render type.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
}
