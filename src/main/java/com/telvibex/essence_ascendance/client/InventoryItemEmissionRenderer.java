/*
 * Draws a second, tinted pass over an emissive accent item's finished model. render resolves the
 * item's appearance and skips items with no emission alpha. It then replays the model's quads at
 * full brightness into the emission render type, through a vertex wrapper that replaces every
 * vertex colour with one ARGB value built from the emission alpha and luminous RGB.
 */
package com.telvibex.essence_ascendance.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.telvibex.essence_ascendance.client.armor.ArmorRenderTypes;
import com.telvibex.essence_ascendance.equipment.EquipmentAppearance;
import com.telvibex.essence_ascendance.item.EmissiveAccentItem;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * Draws the glow of emissive equipment over its finished item model: the model again, full-bright,
 * in the luminous accent colour at the tier's emission strength, as the glaive renderer glows.
 */
public final class InventoryItemEmissionRenderer {
    /**
     * The texture the emission render type is built over; Glow passes the model's UVs through
     * unchanged, so they index into this atlas.
     */
    private static final Identifier ITEM_ATLAS = Identifier.withDefaultNamespace("textures/atlas/blocks.png");

    private InventoryItemEmissionRenderer() {
    }

    public static void render(ItemStack stack, BakedModel model, PoseStack pose, MultiBufferSource buffer) {
        if (!(stack.getItem() instanceof EmissiveAccentItem)) return;
        EquipmentAppearance appearance = EquipmentAppearance.resolve(stack, PersonalizedEquipmentClient.active(stack));
        // Zero or negative alpha means no glow, so the second pass is skipped entirely.
        if (appearance.emissionAlpha() <= 0) return;
        VertexConsumer glow = new Glow(buffer.getBuffer(ArmorRenderTypes.emission(ITEM_ATLAS)),
                appearance.emissionAlpha() << 24 | appearance.luminousRgb());
        // 0xF000F0 is packed full block and sky light, so the glow ignores the light where the
        // item is drawn; NO_OVERLAY keeps the overlay tint off it.
        ItemRenderer.renderModelLists(model, stack, 0xF000F0, OverlayTexture.NO_OVERLAY, pose, glow);
    }

    /** Passes the model's vertices on in the glow colour instead of the model's own. */
    private record Glow(VertexConsumer target, int argb) implements VertexConsumer {
        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            target.addVertex(x, y, z);
            // Every method returns the wrapper rather than the target, so chained calls keep going
            // through Glow and its colour override.
            return this;
        }

        @Override
        public VertexConsumer setColor(int ignored) {
            target.setColor(argb);
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            target.setColor(argb);
            return this;
        }

        /**
         * Overlay, lightmap, normal, UV and light values pass through unchanged, so the glow keeps
         * the model's shape and texture mapping.
         */
        @Override
        public VertexConsumer setUv1(int u, int v) {
            target.setUv1(u, v);
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            target.setUv2(u, v);
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            target.setNormal(x, y, z);
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            target.setUv(u, v);
            return this;
        }

        @Override
        public VertexConsumer setOverlay(int overlay) {
            target.setOverlay(overlay);
            return this;
        }

        @Override
        public VertexConsumer setLight(int light) {
            target.setLight(light);
            return this;
        }
    }
}
