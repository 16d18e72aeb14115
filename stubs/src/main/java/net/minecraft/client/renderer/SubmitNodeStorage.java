// Stand-in for Minecraft's net.minecraft.client.renderer.SubmitNodeStorage: the draw submissions of a frame.
package net.minecraft.client.renderer;

import net.minecraft.client.model.Model;

public class SubmitNodeStorage {
    /** A model submitted with the render state it is posed from. */
    public record ModelSubmit<S>(Model<? super S> model, S state) {
    }
}
