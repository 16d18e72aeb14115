package com.telvibex.essence_ascendance.ore;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The latent ore block; its block entity keeps the host it hides in.
 */
public class LatentOreBlock extends Block implements EntityBlock {
	public LatentOreBlock(Properties properties) {
		super(properties);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new LatentOreBlockEntity(pos, state);
	}

	/** A placed latent ore item's host (its custom data) becomes the block's host. */
	@Override
	public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
		CustomData data = stack.get(DataComponents.CUSTOM_DATA);
		if (LatentOreItems.isOre(stack) && data != null && level.getBlockEntity(pos) instanceof LatentOreBlockEntity ore) {
			data.copyTag().getCompound("latent_ore_host").flatMap(LatentOreHost::decode).ifPresent(ore::host);
		}
	}
}
