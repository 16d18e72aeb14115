// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.ArmedEntityRenderState: the render state of an entity holding items.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.HumanoidArm;

public class ArmedEntityRenderState {
    public HumanoidArm mainArm = HumanoidArm.RIGHT;
}
