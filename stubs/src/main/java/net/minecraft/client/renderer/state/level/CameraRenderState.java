// Stand-in for Minecraft's net.minecraft.client.renderer.state.level.CameraRenderState: where the camera is for a frame.
package net.minecraft.client.renderer.state.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public class CameraRenderState {
    public Vec3 pos;
    public BlockPos blockPos;
}
