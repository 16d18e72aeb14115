package com.telvibex.essence_ascendance.ore;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The block a latent ore hides in: its look and drops come from this host state.
 */
public final class LatentOreHost {
	private LatentOreHost() {}

	/** The primary substrates of the game's dimensions, each with its own latent ore item. */
	public static List<BlockState> baselineHosts() {
		return List.of(Blocks.STONE.defaultBlockState(), Blocks.DEEPSLATE.defaultBlockState(),
				Blocks.NETHERRACK.defaultBlockState(), Blocks.END_STONE.defaultBlockState());
	}

	/** A registered block without a block entity of its own (so never latent ore itself). */
	public static boolean isValid(BlockState host) {
		return host != null && !host.isAir() && !(host.getBlock() instanceof EntityBlock)
				&& BuiltInRegistries.BLOCK.getKey(host.getBlock()) != null;
	}

	public static CompoundTag encode(BlockState host) {
		CompoundTag tag = new CompoundTag();
		tag.putString("Name", BuiltInRegistries.BLOCK.getKey(host.getBlock()).toString());
		return tag;
	}

	/** Empty for a missing, unknown or invalid host. */
	static Optional<BlockState> decode(CompoundTag tag) {
		Identifier id = Identifier.tryParse(tag.getStringOr("Name", ""));
		return Optional.ofNullable(id == null ? null : BuiltInRegistries.BLOCK.getValue(id))
				.map(block -> block.defaultBlockState())
				.filter(LatentOreHost::isValid);
	}
}
