/*
 * Checks how CommittedHarvest scopes nest on a real level: a reported removal commits only the
 * innermost open scope, and only once the block is really gone.
 */
package com.telvibex.essence_ascendance.gathering;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

class CommittedHarvestTest {
	@Test
	void onlyTheInnermostHarvestOfABlockThatReallyCameAwayCommits() {
		ServerLevel level = new MinecraftServer().overworld();
		BlockPos pos = new BlockPos(0, 64, 0), other = pos.above();
		level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
		BlockState stone = level.getBlockState(pos);
		try (CommittedHarvest.Scope outer = CommittedHarvest.begin(level, pos, stone)) {
			CommittedHarvest.removed(level, pos, stone, true);
			assertFalse(outer.committed(), "the block is still there");
			CommittedHarvest.Scope inner = CommittedHarvest.begin(level, other, stone);
			// Scopes must close innermost first, so closing the outer scope while the inner one is
			// open throws.
			assertThrows(IllegalStateException.class, outer::close);
			level.removeBlock(pos, false);
			CommittedHarvest.removed(level, pos, stone, true);
			assertFalse(outer.committed(), "a nested harvest is innermost");
			inner.close();
			// With the inner scope closed, the same report now commits the outer scope.
			CommittedHarvest.removed(level, pos, stone, true);
			assertTrue(outer.committed());
		}
	}
}
