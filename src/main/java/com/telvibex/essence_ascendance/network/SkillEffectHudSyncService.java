package com.telvibex.essence_ascendance.network;

import com.telvibex.essence_ascendance.skill.SkillIds;
import com.telvibex.essence_ascendance.skill.effect.AbsorptionPoolService;
import com.telvibex.essence_ascendance.skill.effect.MobilityMomentumEffects;
import com.telvibex.essence_ascendance.skill.effect.SkillEffectHudEntry;
import com.telvibex.essence_ascendance.skill.effect.SkillEffectRuntime;

import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.networking.NetworkManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/**
 * Sends each player the HUD cards of their running skill effects when they change, leaving out the
 * skills the player hid through the open menu.
 */
public final class SkillEffectHudSyncService {
	/** The cards a player's HUD shows, in order. */
	public record Payload(List<SkillEffectHudEntry> entries) implements CustomPacketPayload {
		public static final Type<Payload> TYPE = new Type<>(
				Identifier.fromNamespaceAndPath("essence_ascendance", "skill_effect_hud"));
		public static final StreamCodec<RegistryFriendlyByteBuf, Payload> CODEC = StreamCodec.of(
				(buffer, value) -> {
					buffer.writeVarInt(value.entries().size());
					value.entries().forEach(entry -> entry.write(buffer));
				},
				buffer -> {
					int size = buffer.readVarInt();
					List<SkillEffectHudEntry> entries = new ArrayList<>();
					for (int i = 0; i < size; i++) entries.add(SkillEffectHudEntry.read(buffer));
					return new Payload(entries);
				});

		public Payload {
			entries = List.copyOf(entries);
		}

		@Override
		public Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}
	}

	private static final Map<UUID, Set<Identifier>> HIDDEN = new ConcurrentHashMap<>();
	private static final Map<UUID, List<SkillEffectHudEntry>> SENT = new ConcurrentHashMap<>();
	private static boolean initialized;

	private SkillEffectHudSyncService() {
	}

	public static void init() {
		if (initialized) return;
		NetworkManager.registerS2CPayloadType(Payload.TYPE, Payload.CODEC);
		NetworkManager.registerReceiver(NetworkManager.Side.C2S, SkillHudPreferencePayload.TYPE,
				SkillHudPreferencePayload.CODEC, (payload, context) -> context.queue(() -> {
					// A preference counts only from the menu the player has open.
					if (!(context.getPlayer() instanceof ServerPlayer player)
							|| player.containerMenu.containerId != payload.menuId()) return;
					Set<Identifier> hidden = HIDDEN.computeIfAbsent(player.getUUID(), id -> ConcurrentHashMap.newKeySet());
					if (payload.enabled()) hidden.remove(payload.skill());
					else hidden.add(payload.skill());
				}));
		PlayerEvent.PLAYER_QUIT.register(player -> SENT.remove(player.getUUID()));
		initialized = true;
	}

	/** Sends the player's cards when they differ from the last ones sent. */
	public static void syncIfNeeded(ServerPlayer player) {
		if (!NetworkManager.canPlayerReceive(player, Payload.TYPE)) return;
		List<SkillEffectHudEntry> entries = entries(player);
		if (entries.equals(SENT.getOrDefault(player.getUUID(), List.of()))) return;
		NetworkManager.sendToPlayer(player, new Payload(entries));
		SENT.put(player.getUUID(), entries);
	}

	static List<SkillEffectHudEntry> entries(ServerPlayer player) {
		SkillEffectRuntime.Context context = SkillEffectRuntime.observationContext(player);
		if (context == null) return List.of();
		Set<Identifier> hidden = HIDDEN.getOrDefault(player.getUUID(), new HashSet<>());
		List<SkillEffectHudEntry> entries = new ArrayList<>();
		MobilityMomentumEffects.Observation momentum = MobilityMomentumEffects.observation(context);
		if (momentum.amount() > 0.0D && !hidden.contains(SkillIds.MOMENTUM_VAULT)) {
			entries.add(card(SkillIds.MOMENTUM_VAULT, momentum.amount() >= momentum.maximum() ? "ready" : "building",
					SkillEffectHudEntry.Meter.of(momentum.amount(), momentum.maximum())));
		}
		float pool = AbsorptionPoolService.pool(player);
		if (pool > 0.0F) {
			entries.add(new SkillEffectHudEntry(Identifier.fromNamespaceAndPath("essence_ascendance", "absorption_pool"), 0xFFE8C95A,
					SkillEffectHudEntry.Text.translated("gui.essence_ascendance.skill_hud.absorption"),
					SkillEffectHudEntry.Text.translated("gui.essence_ascendance.skill_hud.absorption.detail",
							Integer.toString(Math.round(pool))), List.of(), SkillEffectHudEntry.Meter.none()));
		}
		return entries;
	}

	private static SkillEffectHudEntry card(Identifier skill, String state, SkillEffectHudEntry.Meter meter) {
		return new SkillEffectHudEntry(skill, 0xFFBFAAE8,
				SkillEffectHudEntry.Text.translated("skill." + skill.getNamespace() + "." + skill.getPath()),
				SkillEffectHudEntry.Text.translated("gui.essence_ascendance.skill_hud." + state), List.of(), meter);
	}
}
