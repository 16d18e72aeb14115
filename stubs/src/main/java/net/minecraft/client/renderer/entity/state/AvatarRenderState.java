// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.AvatarRenderState: what a player renderer draws in one frame.
package net.minecraft.client.renderer.entity.state;

public class AvatarRenderState extends ArmedEntityRenderState {
}
