/*
 * Sends a MovementAbilityInput as its flag bits packed into one byte, under the
 * movement_ability_input payload id.
 */
package com.telvibex.essence_ascendance.network;

import com.telvibex.essence_ascendance.movement.MovementAbilityInput;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record MovementAbilityInputPayload(MovementAbilityInput input) implements CustomPacketPayload {
    public static final Type<MovementAbilityInputPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("essence_ascendance", "movement_ability_input"));
    public static final StreamCodec<RegistryFriendlyByteBuf, MovementAbilityInputPayload> CODEC =
            StreamCodec.of((b,p)->b.writeByte(p.input().flags()), b->new MovementAbilityInputPayload(new MovementAbilityInput(b.readUnsignedByte())));
    @Override public Type<? extends CustomPacketPayload> type(){return TYPE;}
}
