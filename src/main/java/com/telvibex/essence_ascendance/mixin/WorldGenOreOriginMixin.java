/*
 * Wraps WorldGenRegion.setBlock to classify writes made during generation. When a write takes
 * effect and the previous state is known and different, it is reported as generated, with that
 * previous state as host. When it takes effect but the previous state is unknown or unchanged, it
 * is reported as a mutation unless the target is an ore type.
 */
package com.telvibex.essence_ascendance.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.telvibex.essence_ascendance.gathering.GeneratedOreObservations;
import com.telvibex.essence_ascendance.gathering.NaturalOreDropService;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(WorldGenRegion.class)
public abstract class WorldGenOreOriginMixin {
	@WrapMethod(method = "setBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;II)Z")
	private boolean essenceAscendance$generatedOre(
			BlockPos position,
			BlockState target,
			int flags,
			int recursion,
			Operation<Boolean> original
	) {
		WorldGenRegion region = (WorldGenRegion) (Object) this;
		// Shifting x and z right by 4 gives chunk coordinates, for example x = 37 becomes chunk 2.
		// If that chunk is outside the region, previous stays null.
		BlockState previous = region.hasChunk(position.getX() >> 4, position.getZ() >> 4)
				? region.getBlockState(position)
				: null;
		boolean changed = original.call(position, target, flags, recursion);
		// A write counts only when setBlock reports a change and reading the position back shows
		// exactly the target state.
		if (changed && region.getBlockState(position) == target) {
			if (previous != null && previous != target) {
				GeneratedOreObservations.generated(
						region.getLevel().getServer(),
						region.getLevel().dimension().identifier().toString(),
						position,
						target,
						previous
				);
			} else if (!NaturalOreDropService.isOreType(target)) {
				GeneratedOreObservations.mutation(
						region.getLevel().getServer(),
						region.getLevel().dimension().identifier().toString(),
						position
				);
			}
		}
		return changed;
	}
}
