/*
 * Poses the local player's body model for a glaive attack while in first person, by running a full
 * avatar submit whose output is thrown away. render returns early unless the player exists, is
 * visible and awake, passes GlaivePlayerAnimation.active and has an attack pose. It then extracts
 * a fresh render state, places the pose stack relative to the camera and submits through SILENT.
 * The static rendering flag is true only during that submit, and GlaivePlayerAnimation reads it to
 * pose the arm at full blend.
 */
package com.telvibex.essence_ascendance.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Proxy;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/**
 * Runs the local player's avatar submission during a glaive attack through a collector that
 * discards everything, so the attack pose is applied to the model in first person.
 */
public final class GlaiveFirstPersonBody {
    /**
     * True only inside the submit call in render. The finally block resets it even if submit
     * throws, so later normal renders go back to the frame's own blend.
     */
    private static boolean rendering;
    /**
     * A dynamic proxy that implements every collector method. order returns the proxy itself so
     * chained order(...) calls keep working. Object methods get identity equality and hashing.
     * Every other call returns null and records nothing.
     */
    private static final SubmitNodeCollector SILENT = (SubmitNodeCollector) Proxy.newProxyInstance(SubmitNodeCollector.class.getClassLoader(), new Class<?>[]{SubmitNodeCollector.class}, (proxy, method, args) -> {
        if (method.getName().equals("order")) {
            return proxy;
        }
        if (method.getDeclaringClass() == Object.class) {
            return switch (method.getName()) {
                case "equals" -> proxy == args[0];
                case "hashCode" -> System.identityHashCode(proxy);
                case "toString" -> "Glaive hand-transform probe";
                default -> null;
            };
        }
        return null;
    });

    private GlaiveFirstPersonBody() {
    }

    public static boolean rendering() {
        return rendering;
    }

    public static void render(float partial) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null || player.isInvisible() || player.isSleeping() || !GlaivePlayerAnimation.active(player)
                || GlaivePlayerAnimation.attack(player, partial) == null) {
            return;
        }

        Camera camera = minecraft.gameRenderer.getMainCamera();
        AvatarRenderer<AbstractClientPlayer> renderer =
                minecraft.getEntityRenderDispatcher().getPlayerRenderer(player);
        AvatarRenderState state = renderer.createRenderState();
        renderer.extractRenderState(player, state, partial);

        PoseStack pose = new PoseStack();
        // Makes the model's origin camera-relative: the interpolated player position minus the
        // camera position, plus the renderer's own offset for this state.
        Vec3 offset = player.getPosition(partial).subtract(camera.position()).add(renderer.getRenderOffset(state));
        pose.translate(offset.x, offset.y, offset.z);

        // Only pos and blockPos are filled, both taken from the main camera.
        CameraRenderState cameraState = new CameraRenderState();
        cameraState.pos = camera.position();
        cameraState.blockPos = BlockPos.containing(camera.position());
        rendering = true;
        try {
            // The collector drops every submission; only the posing done during submit() matters.
            renderer.submit(state, pose, SILENT, cameraState);
        } finally {
            rendering = false;
        }
    }
}
