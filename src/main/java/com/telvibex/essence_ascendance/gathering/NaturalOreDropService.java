package com.telvibex.essence_ascendance.gathering;

import com.telvibex.essence_ascendance.infuser.EssenceInfuserContent;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Natural ore drops: which block states count as ore.
 */
public final class NaturalOreDropService {
    private NaturalOreDropService() {
    }

    /** Latent ore and the game's ores, which are named "*_ore". */
    public static boolean isOreType(BlockState state) {
        if (state == null || state.isAir()) {
            return false;
        }
        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        return state.getBlock() == EssenceInfuserContent.LATENT_ORE.get() || id != null && id.getPath().endsWith("_ore");
    }
}
