// Stand-in for Minecraft's net.minecraft.client.renderer.feature.ModelFeatureRenderer: draws submitted models; the host draws nothing.
package net.minecraft.client.renderer.feature;

public class ModelFeatureRenderer {
}
