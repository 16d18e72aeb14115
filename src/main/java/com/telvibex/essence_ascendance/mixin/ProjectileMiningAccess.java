/*
 * Reads the server game mode's private flag that tells whether the player is currently breaking a
 * block.
 */
package com.telvibex.essence_ascendance.mixin;

import net.minecraft.server.level.ServerPlayerGameMode;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ServerPlayerGameMode.class)
public interface ProjectileMiningAccess {
    @Accessor("isDestroyingBlock")
    boolean essenceAscendance$destroyingBlock();
}
