// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.HumanoidRenderState: the render state of a humanoid entity.
package net.minecraft.client.renderer.entity.state;

public class HumanoidRenderState extends ArmedEntityRenderState {
}
