package com.telvibex.essence_ascendance.ore;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Places latent ore; an item made for one host carries it as its fixed host.
 */
public class LatentOreBlockItem extends BlockItem {
	private final BlockState fixedHost;

	public LatentOreBlockItem(Block block, Properties properties, BlockState fixedHost) {
		super(block, properties);
		this.fixedHost = fixedHost;
	}

	/** Null for the generic latent ore item. */
	public BlockState fixedHost() {
		return fixedHost;
	}
}
