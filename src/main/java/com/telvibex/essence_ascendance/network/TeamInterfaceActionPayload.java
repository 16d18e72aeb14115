/*
 * Carries one user action on a team interface as a custom payload. The menu id and receipt UUID
 * name the target, and action holds either an ordinary value or one of the negative codes below,
 * with view, page and input travelling alongside. The codec writes the six fields in declaration
 * order and reads them back in the same order, so both lambdas must change together.
 */
package com.telvibex.essence_ascendance.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record TeamInterfaceActionPayload(int menuId, UUID receipt, int action, int view, int page, String input)
    implements CustomPacketPayload {
  public static final int OPEN = -1;
  public static final int REQUEST = -2;
  public static final int CLOSE = -4;
  public static final Type<TeamInterfaceActionPayload> TYPE =
      new Type<>(Identifier.fromNamespaceAndPath("essence_ascendance", "team_interface_action"));
  public static final StreamCodec<RegistryFriendlyByteBuf, TeamInterfaceActionPayload> CODEC =
      StreamCodec.of(
          (b, p) -> {
            b.writeVarInt(p.menuId);
            b.writeUUID(p.receipt);
            b.writeVarInt(p.action);
            b.writeVarInt(p.view);
            b.writeVarInt(p.page);
            // The decoder reads with the same 80-character limit, so an input longer than that
            // fails to encode instead of being cut short.
            b.writeUtf(p.input, 80);
          },
          b ->
              new TeamInterfaceActionPayload(
                  b.readVarInt(),
                  b.readUUID(),
                  b.readVarInt(),
                  b.readVarInt(),
                  b.readVarInt(),
                  b.readUtf(80)));

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return TYPE;
  }
}
