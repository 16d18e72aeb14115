// Stand-in for Minecraft's net.minecraft.client.renderer.special.SpecialModelRenderer: an item model drawn by code; here only its type.
package net.minecraft.client.renderer.special;

public interface SpecialModelRenderer<T> {
    /** The renderer as item model JSON names it, before baking. */
    interface Unbaked<T> {
    }
}
