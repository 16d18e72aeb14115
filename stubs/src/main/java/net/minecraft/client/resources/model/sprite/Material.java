// Stand-in for Minecraft's net.minecraft.client.resources.model.sprite.Material: a texture of an atlas.
package net.minecraft.client.resources.model.sprite;

public final class Material {
    private Material() {}

    /** A material resolved against its atlas. */
    public interface Baked {
    }
}
