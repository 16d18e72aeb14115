/*
 * Client-to-server packet carrying a fishing hook id, whether the input is held, and an entity
 * view scale. The server receiver passes all three to AscendanceFishingService.heldInput on behalf
 * of the sending player.
 */
package com.telvibex.essence_ascendance.network;

import com.telvibex.essence_ascendance.gathering.AscendanceFishingService;

import dev.architectury.networking.NetworkManager;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public record RodHeldInputPayload(
		int hookId,
		boolean held,
		double entityViewScale
) implements CustomPacketPayload {
	public static final Type<RodHeldInputPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath(
			"essence_ascendance", "rod_held_input"));

	/**
	 * Field order is varint, boolean, double, and the reader must match it exactly; decoding calls
	 * the canonical constructor, so a scale outside the allowed range makes decoding throw.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, RodHeldInputPayload> CODEC = StreamCodec.of(
			(buffer, value) -> {
				buffer.writeVarInt(value.hookId());
				buffer.writeBoolean(value.held());
				buffer.writeDouble(value.entityViewScale());
			},
			buffer -> new RodHeldInputPayload(
					buffer.readVarInt(),
					buffer.readBoolean(),
					buffer.readDouble()
			)
	);

	/**
	 * Uses a scale of 1.0 when the caller has none to give.
	 */
	public RodHeldInputPayload(int hookId, boolean held) {
		this(hookId, held, 1.0);
	}

	/**
	 * Rejects NaN, infinities and any scale outside 0.25 to 12.5 inclusive; for example, 0.2
	 * throws and 12.5 is accepted.
	 */
	public RodHeldInputPayload {
		if (!Double.isFinite(entityViewScale)
				|| entityViewScale < 0.25
				|| entityViewScale > 12.5) {
			throw new IllegalArgumentException("Invalid entity visibility scale");
		}
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	/**
	 * Each packet is queued through the context, and packets whose sender is not a ServerPlayer
	 * are ignored.
	 */
	public static void init() {
		NetworkManager.registerReceiver(NetworkManager.Side.C2S, TYPE, CODEC,
				(payload, context) -> context.queue(() -> {
					Player sender = context.getPlayer();
					if (sender instanceof ServerPlayer player) {
						AscendanceFishingService.heldInput(player, payload.hookId(), payload.held(), payload.entityViewScale());
					}
				}));
	}
}
