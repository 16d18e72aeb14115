/*
 * Packet payload carrying a menu id, a skill identifier and an enabled flag, used to switch one
 * skill's HUD display on or off. It only defines the wire format and type; no receiver is
 * registered here.
 */
package com.telvibex.essence_ascendance.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SkillHudPreferencePayload(
		int menuId,
		Identifier skill,
		boolean enabled
) implements CustomPacketPayload {
	public static final Type<SkillHudPreferencePayload> TYPE = new Type<>(
			Identifier.fromNamespaceAndPath("essence_ascendance", "skill_hud_preference")
	);

	/**
	 * Writes varint, identifier, boolean in that order, and the reader rebuilds the record in the
	 * same order; changing either side alone breaks decoding.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, SkillHudPreferencePayload> CODEC =
			StreamCodec.of(
					(buffer, value) -> {
						buffer.writeVarInt(value.menuId());
						buffer.writeIdentifier(value.skill());
						buffer.writeBoolean(value.enabled());
					},
					buffer -> new SkillHudPreferencePayload(
							buffer.readVarInt(),
							buffer.readIdentifier(),
							buffer.readBoolean()
					)
			);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
