package com.telvibex.essence_ascendance.client.transientfx;

/** What a {@link GuiVisualRecipe} draws into; no recipe is registered yet, so it carries nothing. */
public final class GuiVisualRenderContext {
}
