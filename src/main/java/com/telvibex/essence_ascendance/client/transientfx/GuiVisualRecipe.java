/*
 * Implementers must draw the primary pass, while the detail pass draws nothing by default.
 */
package com.telvibex.essence_ascendance.client.transientfx;

public interface GuiVisualRecipe {
    void renderPrimary(GuiVisualRenderContext context);

    default void renderDetail(GuiVisualRenderContext context) {}
}
