/*
 * Carries a two-level map from item id to essence id to amount in micro-units. It is encoded as a
 * counted list of items, each followed by a counted list of essence id and amount pairs.
 */
package com.telvibex.essence_ascendance.network;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * The server's item essence mappings for tooltips: by item id, the essence one item dissolves into
 * in micro-units, by essence id.
 */
public record ItemEssenceTooltipPayload(Map<Identifier, Map<Identifier, Long>> yields) implements CustomPacketPayload {
    public static final Type<ItemEssenceTooltipPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("essence_ascendance", "item_essence_tooltips"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemEssenceTooltipPayload> CODEC = StreamCodec.of((buf, payload) -> {
        buf.writeVarInt(payload.yields().size());
        payload.yields().forEach((item, essences) -> {
            buf.writeIdentifier(item);
            buf.writeVarInt(essences.size());
            // writeIdentifier returns the buffer, so each amount is chained right after its
            // essence id.
            essences.forEach((essence, micros) -> buf.writeIdentifier(essence).writeVarLong(micros));
        });
    }, buf -> {
        // LinkedHashMap keeps entries in the order they arrived, which is the sender's iteration
        // order.
        Map<Identifier, Map<Identifier, Long>> yields = new LinkedHashMap<>();
        // Counting down from the wire count means a zero or negative count reads no entries.
        for (int items = buf.readVarInt(); items > 0; items--) {
            Identifier item = buf.readIdentifier();
            Map<Identifier, Long> essences = new LinkedHashMap<>();
            for (int count = buf.readVarInt(); count > 0; count--) essences.put(buf.readIdentifier(), buf.readVarLong());
            yields.put(item, essences);
        }
        return new ItemEssenceTooltipPayload(yields);
    });

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
