package com.telvibex.essence_ascendance.client.ore;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Chooses the model a latent ore block is drawn with.
 */
public final class LatentOreModels {
	private LatentOreModels() {
	}

	/** The host's own model for a host in the server's catalog; the fallback otherwise. */
	public static BlockStateModel forHost(BlockState host, BlockStateModel fallback) {
		return LatentOreClientCatalog.contains(BuiltInRegistries.BLOCK.getKey(host.getBlock()))
				? Minecraft.getInstance().getBlockRenderer().getBlockModel(host)
				: fallback;
	}
}
