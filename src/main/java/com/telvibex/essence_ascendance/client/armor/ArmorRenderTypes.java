package com.telvibex.essence_ascendance.client.armor;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

/** Render types for the glowing (emissive) layer drawn over equipment textures. */
public final class ArmorRenderTypes {
    private ArmorRenderTypes() {
    }

    public static RenderType emission(Identifier texture) {
        return new RenderType("essence_ascendance:emission", texture);
    }
}
