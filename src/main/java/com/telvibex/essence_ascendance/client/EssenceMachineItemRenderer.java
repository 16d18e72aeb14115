/*
 * A special item-model renderer for the machine items that submits no geometry and reports no
 * extents. The Unbaked record is what the item model decodes into: its unit codec reads no fields,
 * and each bake returns a new renderer.
 */
package com.telvibex.essence_ascendance.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3fc;

/** Item-model renderer of the machine items (item model id essence_ascendance:machine_item); the host draws nothing. */
public final class EssenceMachineItemRenderer implements SpecialModelRenderer<ItemStack> {
    @Override
    public ItemStack extractArgument(ItemStack stack) {
        // The argument is a copy, so later edits to the inventory stack cannot change what submit
        // receives.
        return stack.copy();
    }

    @Override
    public void submit(ItemStack stack, PoseStack pose, SubmitNodeCollector collector, int light, int overlay, boolean foil, int outlineColor) {
    }

    @Override
    public void getExtents(Consumer<Vector3fc> consumer) {
    }

    public record Unbaked() implements SpecialModelRenderer.Unbaked<ItemStack> {
        /**
         * A unit codec decodes every entry to this one instance and writes no fields.
         */
        public static final MapCodec<Unbaked> MAP_CODEC = MapCodec.unit(new Unbaked());

        @Override
        public MapCodec<Unbaked> type() {
            return MAP_CODEC;
        }

        @Override
        public SpecialModelRenderer<ItemStack> bake(SpecialModelRenderer.BakingContext context) {
            return new EssenceMachineItemRenderer();
        }
    }
}
