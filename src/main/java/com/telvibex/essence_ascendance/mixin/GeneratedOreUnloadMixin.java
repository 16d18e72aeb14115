/*
 * Tells GeneratedOreObservations whenever a server level unloads a chunk. It passes the server,
 * the dimension id as a string and the chunk position.
 */
package com.telvibex.essence_ascendance.mixin;

import com.telvibex.essence_ascendance.gathering.GeneratedOreObservations;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerLevel.class)
public abstract class GeneratedOreUnloadMixin {
	/**
	 * The hook runs at the head, before vanilla unloads the chunk. require = 1 makes mixin
	 * application fail if this injection point cannot be found.
	 */
	@Inject(method = "unload", at = @At("HEAD"), require = 1)
	private void essenceAscendance$unloadedOreProof(LevelChunk chunk, CallbackInfo ci) {
		ServerLevel level = (ServerLevel) (Object) this;
		GeneratedOreObservations.unloaded(
				level.getServer(),
				level.dimension().identifier().toString(),
				chunk.getPos()
		);
	}
}
