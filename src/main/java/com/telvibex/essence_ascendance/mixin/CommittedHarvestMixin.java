/*
 * Wraps the server's player block break so an attempt can be told from a break where the block
 * really left the world. Before the break it reads the block state, the generated-ore match,
 * whether the held tool is right for drops and whether water touches the block. The break then
 * runs inside a CommittedHarvest scope, and the inner removeBlock wrapper reports each removal to
 * CommittedHarvest so the scope can decide whether it committed. Only a committed scope publishes
 * a Harvest outcome, and the break's own result is returned unchanged either way.
 */
package com.telvibex.essence_ascendance.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.telvibex.essence_ascendance.gameplay.GatheringOutcome;
import com.telvibex.essence_ascendance.gameplay.GatheringOutcomes;
import com.telvibex.essence_ascendance.gathering.CommittedHarvest;
import com.telvibex.essence_ascendance.gathering.GeneratedOreObservations;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

/**
 * A player's block break runs inside a harvest scope; once the block really came away, the break
 * is a committed harvest and its gathering outcome is published.
 */
@Mixin(ServerPlayerGameMode.class)
public abstract class CommittedHarvestMixin {
	@Shadow protected ServerLevel level;
	@Shadow @Final protected ServerPlayer player;

	@WrapMethod(method = "destroyBlock")
	private boolean essenceAscendance$harvest(BlockPos position, Operation<Boolean> original) {
		BlockState source = level.getBlockState(position);
		String dimension = level.dimension().identifier().toString();
		// Read before the break, which clears the generated-origin record of the position.
		boolean generated = GeneratedOreObservations.matches(level.getServer(), dimension, position, source);
		boolean correctTool = player.hasCorrectToolForDrops(source);
		boolean aquatic = false;
		// All six faces from Direction.values() are checked, and water on any one of them sets
		// aquatic.
		for (Direction direction : Direction.values()) aquatic |= level.getFluidState(position.relative(direction)).is(FluidTags.WATER);
		// Try-with-resources closes the scope whether the break returns or throws.
		try (CommittedHarvest.Scope scope = CommittedHarvest.begin(level, position, source)) {
			boolean broken = original.call(position);
			if (scope.committed()) {
				GatheringOutcomes.publish(player, new GatheringOutcome.Harvest(GatheringOutcomes.context(player, "harvest"),
						BuiltInRegistries.BLOCK.getKey(source.getBlock()).toString(), generated, correctTool,
						player.isEyeInFluid(FluidTags.WATER), aquatic));
			}
			return broken;
		}
	}

	@WrapOperation(method = "destroyBlock", at = @At(value = "INVOKE",
			target = "Lnet/minecraft/server/level/ServerLevel;removeBlock(Lnet/minecraft/core/BlockPos;Z)Z"))
	private boolean essenceAscendance$removed(ServerLevel target, BlockPos position, boolean moving, Operation<Boolean> original) {
		// The state is read before the removal because a successful removal replaces it, so
		// CommittedHarvest gets both the prior state and the removal result.
		BlockState before = target.getBlockState(position);
		boolean removed = original.call(target, position, moving);
		CommittedHarvest.removed(target, position, before, removed);
		return removed;
	}
}
