/*
 * Bridges the shield item model to AscendanceShieldRenderer through the special model renderer
 * interface. The model system bakes a renderer from the field-less Unbaked record, extracts a copy
 * of the item stack as the argument, and then calls submit to draw it and getExtents to get its
 * bounds. Both calls are forwarded to the static shield renderer.
 */
package com.telvibex.essence_ascendance.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3fc;

public final class AscendanceShieldSpecialRenderer2612 implements SpecialModelRenderer<ItemStack> {
    @Override
    public ItemStack extractArgument(ItemStack stack) {
        // Copying gives the later submit call a snapshot that later changes to the live stack
        // cannot alter.
        return stack.copy();
    }

    @Override
    public void submit(
            ItemStack stack,
            PoseStack pose,
            SubmitNodeCollector collector,
            int light,
            int overlay,
            boolean foil,
            int outlineColor
    ) {
        AscendanceShieldRenderer.submit(stack, pose, collector, light, overlay, foil);
    }

    @Override
    public void getExtents(Consumer<Vector3fc> consumer) {
        AscendanceShieldRenderer.visitExtents(consumer);
    }

    public record Unbaked() implements SpecialModelRenderer.Unbaked<ItemStack> {
        /**
         * The record has no fields, so a unit codec fits: decoding yields this one shared
         * instance.
         */
        public static final MapCodec<Unbaked> MAP_CODEC = MapCodec.unit(new Unbaked());

        @Override
        public MapCodec<Unbaked> type() {
            return MAP_CODEC;
        }

        @Override
        public SpecialModelRenderer<ItemStack> bake(SpecialModelRenderer.BakingContext context) {
            return new AscendanceShieldSpecialRenderer2612();
        }
    }
}
