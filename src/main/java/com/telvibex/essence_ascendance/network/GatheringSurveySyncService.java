/*
 * Surveys ore blocks around a player once a second while Ore Sight is effective, and sends the
 * positions to the client only when the list has changed. syncIfNeeded() gates on the tick and on
 * client support, ores() scans a sphere around the player's block, and SENT keeps the last list
 * sent to each player so an unchanged survey sends nothing. A player's entry is dropped when they
 * quit.
 */
package com.telvibex.essence_ascendance.network;

import com.telvibex.essence_ascendance.gathering.NaturalOreDropService;
import com.telvibex.essence_ascendance.skill.SkillIds;
import com.telvibex.essence_ascendance.skill.effect.SkillEffectRuntime;

import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.networking.NetworkManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/**
 * Sends a player's gathering survey to their client: the ore blocks within their Ore Sight range
 * while the skill is effective.
 */
public final class GatheringSurveySyncService {
	/** The surveyed ore positions. */
	public record Payload(List<BlockPos> ores) implements CustomPacketPayload {
		public static final Type<Payload> TYPE = new Type<>(
				Identifier.fromNamespaceAndPath("essence_ascendance", "gathering_survey"));
		public static final StreamCodec<RegistryFriendlyByteBuf, Payload> CODEC = StreamCodec.of(
				(buffer, value) -> {
					buffer.writeVarInt(value.ores().size());
					value.ores().forEach(pos -> buffer.writeLong(pos.asLong()));
				},
				buffer -> {
					int size = buffer.readVarInt();
					List<BlockPos> ores = new ArrayList<>();
					for (int i = 0; i < size; i++) ores.add(BlockPos.of(buffer.readLong()));
					return new Payload(ores);
				});

		public Payload {
			// The copy makes the payload immutable and fails on a null position, so a list changed
			// after the payload is built cannot alter it.
			ores = List.copyOf(ores);
		}

		@Override
		public Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}
	}

	private static final Map<UUID, List<BlockPos>> SENT = new ConcurrentHashMap<>();
	private static boolean initialized;

	private GatheringSurveySyncService() {
	}

	public static void init() {
		if (initialized) return;
		NetworkManager.registerS2CPayloadType(Payload.TYPE, Payload.CODEC);
		PlayerEvent.PLAYER_QUIT.register(player -> SENT.remove(player.getUUID()));
		initialized = true;
	}

	/** Surveys once a second and sends the marks when they differ from the last ones sent. */
	public static void syncIfNeeded(ServerPlayer player) {
		// Every 20th tick of the player's own counter, which is about once a second at the normal
		// tick rate.
		if (player.tickCount % 20 != 0 || !NetworkManager.canPlayerReceive(player, Payload.TYPE)) return;
		List<BlockPos> ores = ores(player);
		// A missing entry counts as an empty list: a player who never had marks and still has none
		// gets no packet, but losing the skill after marks were sent yields an empty list that
		// differs, and sending it clears them.
		if (ores.equals(SENT.getOrDefault(player.getUUID(), List.of()))) return;
		NetworkManager.sendToPlayer(player, new Payload(ores));
		SENT.put(player.getUUID(), ores);
	}

	static List<BlockPos> ores(ServerPlayer player) {
		SkillEffectRuntime.Context context = SkillEffectRuntime.observationContext(player);
		if (context == null || !context.isEffective(SkillIds.ORE_SIGHT)) return List.of();
		double range = context.settings().gathering().oreSight().rangeBlocks();
		int reach = (int) Math.ceil(range);
		BlockPos centre = player.blockPosition();
		List<BlockPos> ores = new ArrayList<>();
		for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-reach, -reach, -reach), centre.offset(reach, reach, reach))) {
			// The loop walks a cube of side 2*reach+1 and keeps the sphere inside it; with range
			// 4.5, reach is 5, 1331 positions are tested, and those with squared distance up to
			// 20.25 stay. immutable() is needed because betweenClosed hands out one reused mutable
			// position.
			if (pos.distSqr(centre) <= range * range && NaturalOreDropService.isOreType(player.level().getBlockState(pos))) ores.add(pos.immutable());
		}
		return ores;
	}
}
