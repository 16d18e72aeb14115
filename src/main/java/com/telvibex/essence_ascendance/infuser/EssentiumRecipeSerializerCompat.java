/*
 * Builds a recipe serializer for stateless custom recipes from a factory that takes a crafting
 * book category. Both the map codec and the network stream codec produce a recipe built with the
 * MISC category, and the network encoder writes no bytes.
 */
package com.telvibex.essence_ascendance.infuser;

import com.mojang.serialization.MapCodec;

import java.util.function.Function;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;

/** Builds stateless custom serializers with explicit no-op stream handling. */
final class EssentiumRecipeSerializerCompat {

    private EssentiumRecipeSerializerCompat() {
    }

    static <T extends CustomRecipe> RecipeSerializer<T> create(Function<CraftingBookCategory, T> factory) {
        // The map codec holds one instance made once, when the serializer is created, while each
        // network decode calls the factory again.
        return new RecipeSerializer<>(
                MapCodec.unit(factory.apply(CraftingBookCategory.MISC)),
                StreamCodec.of(
                        (RegistryFriendlyByteBuf buffer, T recipe) -> {
                            // The recipes carry no state, so nothing is written.
                        },
                        buffer -> factory.apply(CraftingBookCategory.MISC)
                )
        );
    }
}
