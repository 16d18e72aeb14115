// Stand-in for Minecraft's net.minecraft.client.model.Model: a model posed from a render state.
package net.minecraft.client.model;

public abstract class Model<S> {
    public void setupAnim(S state) {
    }
}
