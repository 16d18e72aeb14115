// Stand-in for Minecraft's net.minecraft.client.color.item.ItemTintSources: the id-to-codec map of item tint sources.
package net.minecraft.client.color.item;

import com.mojang.serialization.MapCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ExtraCodecs;

public final class ItemTintSources {
    static final ExtraCodecs.LateBoundIdMapper<Identifier, MapCodec<? extends ItemTintSource>> ID_MAPPER = new ExtraCodecs.LateBoundIdMapper<>();

    private ItemTintSources() {}
}
