/*
 * Registers block tint sources with the client's BlockColors. The latent block gets a single
 * constant source. The essentium block gets one source per layer, each computing its color from
 * the block state. The no-argument register fetches BlockColors from the running client and does
 * nothing if there is none, while the overload does the registration into any BlockColors it is
 * given.
 */
package com.telvibex.essence_ascendance.client;

import com.telvibex.essence_ascendance.infuser.EssenceInfuserContent;
import com.telvibex.essence_ascendance.infuser.EssentiumBlock;

import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.color.block.BlockTintSources;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class ClientBlockTint2612 {
    private ClientBlockTint2612() {
    }

    public static void register() {
        BlockColors colors = Minecraft.getInstance().getBlockColors();
        // Without a BlockColors instance nothing is registered and the call returns silently.
        if (colors == null) return;
        register(colors);
    }

    public static void register(BlockColors colors) {
        // A constant of -1 has every ARGB bit set, which is opaque white.
        colors.register(
                List.of(BlockTintSources.constant(-1)),
                (Block) EssenceInfuserContent.LATENT_BLOCK.get()
        );
        // The essentium block is tinted on two layers, one tint source each.
        colors.register(
                List.of(source(0), source(1)),
                (Block) EssenceInfuserContent.ESSENTIUM_BLOCK_BLOCK.get()
        );
    }

    private static BlockTintSource source(int layer) {
        return new BlockTintSource() {
            @Override
            public int color(BlockState state) {
                // The layer captured when the source was built selects which layer
                // EssentiumBlock.tint colors.
                return EssentiumBlock.tint(state, layer);
            }

            @Override
            public Set<Property<?>> relevantProperties() {
                // Only TIER and ESSENCE are declared as affecting the color, so a change to any
                // other property is not reported as changing the tint.
                return Set.of(EssentiumBlock.TIER, EssentiumBlock.ESSENCE);
            }
        };
    }
}
