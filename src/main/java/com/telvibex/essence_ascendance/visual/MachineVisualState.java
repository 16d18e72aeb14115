package com.telvibex.essence_ascendance.visual;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;

/** Client-visible machine snapshots that audio and visuals read from the machines' block entities. */
public final class MachineVisualState {
	private MachineVisualState() {}

	/** One channel stream from a crucible to a player: its rate and the essence types it carries (bit mask). */
	public record PlayerStream(UUID player, long rate, int essenceMask) {}

	public record Crucible(List<PlayerStream> playerStreams, List<BlockPos> activePylons) {}

	public record Infuser(boolean linked, BlockPos linkedCrucible, long throughputPerSecond, int transferredTypes) {}
}
