// Stand-in for Minecraft's net.minecraft.client.renderer.rendertype.RenderType: a named way of drawing a texture.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public record RenderType(String name, Identifier texture) {
}
