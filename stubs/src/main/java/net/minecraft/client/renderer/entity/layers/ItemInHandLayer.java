// Stand-in for Minecraft's net.minecraft.client.renderer.entity.layers.ItemInHandLayer: the layer drawing held items; the host draws nothing.
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

public class ItemInHandLayer<S extends ArmedEntityRenderState, M extends EntityModel<S>> extends RenderLayer<S, M> {
    public ItemInHandLayer(M parentModel) {
        super(parentModel);
    }

    /**
     * This body is empty, whereas Minecraft's version poses the arm and submits the held item.
     */
    protected void submitArmWithItem(S renderState, ItemStackRenderState itemState, ItemStack stack, HumanoidArm arm, PoseStack pose, SubmitNodeCollector collector,
            int light) {
    }
}
