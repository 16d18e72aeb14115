// Stand-in for Minecraft's net.minecraft.client.renderer.entity.player.AvatarRenderer: draws a player; the host draws nothing.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class AvatarRenderer<T extends Entity> {
    public AvatarRenderState createRenderState() {
        return new AvatarRenderState();
    }

    /**
     * The state is left untouched, whereas Minecraft copies the entity's data into it.
     */
    public void extractRenderState(T entity, AvatarRenderState state, float partialTick) {
    }

    public Vec3 getRenderOffset(AvatarRenderState state) {
        return Vec3.ZERO;
    }

    /**
     * Nothing is submitted here.
     */
    public void submit(AvatarRenderState state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
    }
}
