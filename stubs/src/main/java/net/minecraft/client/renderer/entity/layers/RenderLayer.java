// Stand-in for Minecraft's net.minecraft.client.renderer.entity.layers.RenderLayer: a layer drawn over its parent renderer's model.
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.model.EntityModel;

public abstract class RenderLayer<S, M extends EntityModel<? super S>> {
    private final M parentModel;

    protected RenderLayer(M parentModel) {
        this.parentModel = parentModel;
    }

    public M getParentModel() {
        return parentModel;
    }
}
