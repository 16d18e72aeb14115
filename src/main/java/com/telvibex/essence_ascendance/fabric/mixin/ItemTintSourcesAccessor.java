package com.telvibex.essence_ascendance.fabric.mixin;

import com.mojang.serialization.MapCodec;

import net.minecraft.client.color.item.ItemTintSources;
import net.minecraft.client.color.item.ItemTintSource;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ExtraCodecs;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Opens vanilla's id-to-codec map of item tint sources so the mod can add its own. */
@Mixin(ItemTintSources.class)
public interface ItemTintSourcesAccessor {
    @Accessor("ID_MAPPER")
    static ExtraCodecs.LateBoundIdMapper<Identifier, MapCodec<? extends ItemTintSource>> essenceAscendance$tints() {
        throw new AssertionError();
    }
}
