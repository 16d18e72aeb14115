/*
 * Carries one flag telling the server whether the player is currently trying to move, and
 * AttunementMovementIntentService receives it.
 */
package com.telvibex.essence_ascendance.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Reports whether the player is deliberately trying to change position.
 */
public record AttunementMovementIntentPayload(boolean active) implements CustomPacketPayload {
    /**
     * Receivers and senders find this payload by this namespaced id, so both sides must use the
     * same TYPE.
     */
    public static final Type<AttunementMovementIntentPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("essence_ascendance", "attunement_movement_intent"));

    /**
     * The wire form is the single active boolean, so adding a field means changing both lambdas in
     * the same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AttunementMovementIntentPayload> CODEC = StreamCodec.of(
            (buffer, payload) -> buffer.writeBoolean(payload.active()),
            buffer -> new AttunementMovementIntentPayload(buffer.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
