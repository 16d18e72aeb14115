/*
 * Before every server-side Level.setBlock call, the position is reported to
 * GeneratedOreObservations as mutated, and any LatentOreBlockEntity there has its generated origin
 * cleared. Client levels are skipped.
 */
package com.telvibex.essence_ascendance.mixin;

import com.telvibex.essence_ascendance.gathering.GeneratedOreObservations;
import com.telvibex.essence_ascendance.ore.LatentOreBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Level.class)
public abstract class OreOriginMutationMixin {
	@Inject(
			method = "setBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;II)Z",
			at = @At("HEAD"),
			require = 1
	)
	private void essenceAscendance$invalidateOreOrigin(
			BlockPos position,
			BlockState target,
			int flags,
			int recursion,
			CallbackInfoReturnable<Boolean> callback
	) {
		if ((Object) this instanceof ServerLevel level) {
			GeneratedOreObservations.mutation(
					level.getServer(),
					level.dimension().identifier().toString(),
					position
			);
			// The block entity is looked up only when the position's chunk is loaded. Because this
			// runs at the head, the origin is cleared whether or not setBlock then changes the
			// block.
			if (level.hasChunkAt(position) && level.getBlockEntity(position) instanceof LatentOreBlockEntity ore) {
				ore.clearGeneratedOrigin();
			}
		}
	}
}
