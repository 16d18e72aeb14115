/*
 * Watches each block write that OreFeature.doPlace makes into a chunk section. Writes that
 * actually put a new state in place are reported to GeneratedOreObservations. The write itself and
 * its return value are left unchanged.
 */
package com.telvibex.essence_ascendance.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.telvibex.essence_ascendance.gathering.GeneratedOreObservations;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.feature.OreFeature;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(OreFeature.class)
public abstract class OreFeatureOriginMixin {
	@WrapOperation(
			method = "doPlace",
			at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/chunk/LevelChunkSection;setBlockState(IIILnet/minecraft/world/level/block/state/BlockState;Z)Lnet/minecraft/world/level/block/state/BlockState;"),
			require = 1
	)
	private BlockState essenceAscendance$generatedVein(
			LevelChunkSection section,
			int localX,
			int localY,
			int localZ,
			BlockState target,
			boolean lock,
			Operation<BlockState> original,
			@Local(argsOnly = true) WorldGenLevel level,
			@Local BlockPos.MutableBlockPos position
	) {
		// The original write runs first, so the state it replaced is known before anything is
		// reported.
		BlockState previous = original.call(section, localX, localY, localZ, target, lock);
		// A write is reported only when three things hold: the level is a WorldGenRegion, which
		// supplies the server and dimension, the replaced state differs by identity from the
		// target, and reading the section back shows the target in place. For example, stone
		// turned into ore is reported with stone as the host. Writing an ore state over the same
		// state is skipped.
		if (level instanceof WorldGenRegion region
				&& previous != target && section.getBlockState(localX, localY, localZ) == target) {
			// The position is doPlace's mutable cursor, so a receiver that keeps it past this call
			// needs its own copy. The replaced state is passed on as the ore's host.
			GeneratedOreObservations.generated(
					region.getLevel().getServer(),
					region.getLevel().dimension().identifier().toString(),
					position,
					target,
					previous
			);
		}
		// Returning the untouched previous state keeps doPlace's own handling of the write as it
		// was.
		return previous;
	}
}
