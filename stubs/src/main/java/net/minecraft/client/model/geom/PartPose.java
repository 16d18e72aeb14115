// Stand-in for Minecraft's net.minecraft.client.model.geom.PartPose: a stored pivot and rotation of a model part.
package net.minecraft.client.model.geom;

public record PartPose(float x, float y, float z, float xRot, float yRot, float zRot) {
}
