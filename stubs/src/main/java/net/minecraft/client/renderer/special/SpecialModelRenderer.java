// Stand-in for Minecraft's net.minecraft.client.renderer.special.SpecialModelRenderer: an item model drawn by code; here only its type.
package net.minecraft.client.renderer.special;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;
import java.util.function.Consumer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemStack;
import org.joml.Vector3fc;

public interface SpecialModelRenderer<T> {
    /** What the renderer keeps of the stack for drawing. */
    T extractArgument(ItemStack stack);

    void submit(T argument, PoseStack pose, SubmitNodeCollector collector, int light, int overlay, boolean foil, int outlineColor);

    /** Hands on the corners of what the renderer draws. */
    void getExtents(Consumer<Vector3fc> consumer);

    /** The renderer as item model JSON names it, before baking. */
    interface Unbaked<T> {
        MapCodec<? extends Unbaked<T>> type();

        SpecialModelRenderer<T> bake(BakingContext context);
    }

    /** What baking a renderer may use; nothing in this host. */
    interface BakingContext {
    }
}
