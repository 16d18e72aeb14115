// Stand-in for Minecraft's net.minecraft.client.resources.model.BakedModel: a baked item or block model; the host bakes none.
package net.minecraft.client.resources.model;

public interface BakedModel {
}
