package com.telvibex.essence_ascendance.ore;

import com.telvibex.essence_ascendance.gathering.GeneratedOreObservations;
import com.telvibex.essence_ascendance.gathering.GeneratedOreOrigin;
import com.telvibex.essence_ascendance.infuser.EssenceInfuserContent;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Keeps the host a latent ore hides in and, for ore that world generation placed, its generated
 * origin.
 */
public class LatentOreBlockEntity extends BlockEntity {
	private BlockState host;
	private CompoundTag generatedOrigin;

	public LatentOreBlockEntity(BlockPos pos, BlockState state) {
		super(EssenceInfuserContent.LATENT_ORE_BLOCK_ENTITY.get(), pos, state);
	}

	/** Empty until a host is set; the client then draws the fallback model. */
	public Optional<BlockState> hostState() {
		return Optional.ofNullable(host);
	}

	void host(BlockState host) {
		this.host = host;
		setChanged();
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		if (host != null) output.store("latent_ore_host", CompoundTag.CODEC, LatentOreHost.encode(host));
		if (generatedOrigin != null) output.store(GeneratedOreOrigin.TAG, CompoundTag.CODEC, generatedOrigin);
	}

	/** A saved origin is kept only at the position it was made for. */
	@Override
	protected void loadAdditional(ValueInput input) {
		host = input.read("latent_ore_host", CompoundTag.CODEC).flatMap(LatentOreHost::decode).orElse(null);
		generatedOrigin = input.read(GeneratedOreOrigin.TAG, CompoundTag.CODEC)
				.map(tag -> GeneratedOreOrigin.atAddress(tag, null, worldPosition)).orElse(null);
	}

	/**
	 * A block entity joining a server level at a position world generation wrote records its origin,
	 * and hides in the block generation replaced.
	 */
	@Override
	public void setLevel(Level level) {
		super.setLevel(level);
		if (level instanceof ServerLevel server) {
			String dimension = server.dimension().identifier().toString();
			BlockState replaced = GeneratedOreObservations.replaced(server.getServer(), dimension, worldPosition, getBlockState());
			if (replaced != null) {
				generatedOrigin = GeneratedOreOrigin.created(dimension, worldPosition);
				if (LatentOreHost.isValid(replaced)) host = replaced;
			}
		}
	}

	/** Removed from the level, the ore drops its host's item, the one that places it again. */
	@Override
	public void preRemoveSideEffects(BlockPos pos, BlockState state) {
		Block.popResource(getLevel(), pos, new ItemStack(host == null ? EssenceInfuserContent.LATENT_ORE_ITEM.get() : LatentOreItems.itemFor(host)));
	}

	public void clearGeneratedOrigin() {
		if (generatedOrigin != null) {
			generatedOrigin = null;
			setChanged();
		}
	}
}
