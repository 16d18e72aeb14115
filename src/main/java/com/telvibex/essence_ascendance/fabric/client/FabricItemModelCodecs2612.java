/*
 * Registers the mod's item model extensions into vanilla's id-to-codec tables, which it reaches
 * through mixin accessors: two special model renderers, six range-select numeric properties, and
 * one tint source per equipment layer and per carrier layer. Once these ids are in place, item
 * model definitions that name them decode to the mod's codecs.
 */
package com.telvibex.essence_ascendance.fabric.client;

import com.telvibex.essence_ascendance.client.AscendanceShieldSpecialRenderer2612;
import com.telvibex.essence_ascendance.client.ClientItemProperty2612;
import com.telvibex.essence_ascendance.client.ClientItemTint2612;
import com.telvibex.essence_ascendance.client.EssenceMachineItemRenderer;
import com.telvibex.essence_ascendance.fabric.mixin.ItemTintSourcesAccessor;
import com.telvibex.essence_ascendance.fabric.mixin.RangeSelectItemModelPropertiesAccessor;
import com.telvibex.essence_ascendance.fabric.mixin.SpecialModelRenderersAccessor;
import com.mojang.serialization.MapCodec;

import net.minecraft.client.color.item.ItemTintSource;
import net.minecraft.client.renderer.item.properties.numeric.RangeSelectItemModelProperty;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ExtraCodecs;

final class FabricItemModelCodecs2612 {
    private FabricItemModelCodecs2612() {}

    /**
     * Every id lives in the essence_ascendance namespace, so id("tier") gives
     * essence_ascendance:tier.
     */
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("essence_ascendance", path);
    }

    static void register() {
        ExtraCodecs.LateBoundIdMapper<Identifier, MapCodec<? extends SpecialModelRenderer.Unbaked<?>>> models =
                SpecialModelRenderersAccessor.essenceAscendance$models();
        // The accessor returns the mapper that vanilla consults when it decodes special model
        // types, so entries put here are used by later model loads.
        models.put(id("machine_item"), EssenceMachineItemRenderer.Unbaked.MAP_CODEC);
        models.put(id("ascendance_shield"), AscendanceShieldSpecialRenderer2612.Unbaked.MAP_CODEC);

        ExtraCodecs.LateBoundIdMapper<Identifier, MapCodec<? extends RangeSelectItemModelProperty>> properties =
                RangeSelectItemModelPropertiesAccessor.essenceAscendance$properties();
        // Each property supplies its codec through type() and is keyed by the id that a model
        // definition gives in its property field.
        properties.put(id("tier"), ClientItemProperty2612.TIER.type());
        properties.put(id("essentium_essence"), ClientItemProperty2612.ESSENTIUM_ESSENCE.type());
        properties.put(id("blocking"), ClientItemProperty2612.BLOCKING.type());
        properties.put(id("cast"), ClientItemProperty2612.CAST.type());
        properties.put(id("pulling"), ClientItemProperty2612.PULLING.type());
        properties.put(id("pull"), ClientItemProperty2612.PULL.type());

        ExtraCodecs.LateBoundIdMapper<Identifier, MapCodec<? extends ItemTintSource>> tints =
                ItemTintSourcesAccessor.essenceAscendance$tints();
        // Layer ids are built from the array index, so an EQUIPMENT array of length 3 yields
        // equipment_layer_0, equipment_layer_1 and equipment_layer_2, each mapped to that entry's
        // codec; CARRIER entries follow the same numbering under carrier_layer_.
        for (int layer = 0; layer < ClientItemTint2612.EQUIPMENT.length; layer++) {
            tints.put(id("equipment_layer_" + layer), ClientItemTint2612.EQUIPMENT[layer].type());
        }
        for (int layer = 0; layer < ClientItemTint2612.CARRIER.length; layer++) {
            tints.put(id("carrier_layer_" + layer), ClientItemTint2612.CARRIER[layer].type());
        }
    }
}
