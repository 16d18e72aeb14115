package com.telvibex.essence_ascendance.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3fc;

/** Cached shield render resources dropped on a client resource reload; none are cached in the code yet. */
public final class AscendanceShieldRenderer {
    private AscendanceShieldRenderer() {
    }

    public static void invalidateResources() {
    }

    /** Draws the shield stack; the host draws nothing. */
    public static void submit(ItemStack stack, PoseStack pose, SubmitNodeCollector collector, int light, int overlay, boolean foil) {
    }

    /** Hands on the corners of the drawn shield; nothing is drawn in the host. */
    public static void visitExtents(Consumer<Vector3fc> consumer) {
    }
}
