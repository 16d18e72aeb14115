// Stand-in for Minecraft's net.minecraft.client.renderer.entity.layers.ItemInHandLayer: the layer drawing held items; the host draws nothing.
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;

public class ItemInHandLayer<S extends ArmedEntityRenderState, M extends EntityModel<S>> extends RenderLayer<S, M> {
    public ItemInHandLayer(M parentModel) {
        super(parentModel);
    }
}
