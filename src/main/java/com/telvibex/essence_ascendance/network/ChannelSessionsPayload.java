/*
 * Sends a player's channel-session state to a HUD as header values followed by a length-prefixed
 * list of at most 16 links. Decoding rejects an out-of-range count before reading any links, and
 * the compact constructor checks the bounds again for every instance, whether decoded or built
 * locally.
 */
package com.telvibex.essence_ascendance.network;

import com.telvibex.essence_ascendance.crucible.CrucibleChannelSelection;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ChannelSessionsPayload(int playerEntityId, Identifier dimension, int total, int selection,
    long originatingTick, List<Link> links) implements CustomPacketPayload {
    /**
     * Total may be larger than the number of links sent, so the list can cover only part of a
     * larger count.
     */
    public static final int MAX_LINKS = 16;
    public static final Type<ChannelSessionsPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("essence_ascendance", "channel_sessions"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ChannelSessionsPayload> CODEC = StreamCodec.of((b, p) -> {
        // The header order must match the read order in the decoder exactly.
        b.writeVarInt(p.playerEntityId); b.writeIdentifier(p.dimension); b.writeVarInt(p.total); b.writeVarInt(p.selection); b.writeVarLong(p.originatingTick);
        b.writeVarInt(p.links.size());
        // Source is written as a fixed eight-byte long and the other numbers as var-longs; a
        // reason longer than 48 characters fails to encode.
        for (Link l : p.links) { b.writeLong(l.source()); b.writeVarLong(l.generation()); b.writeUtf(l.reason(), 48); b.writeVarLong(l.allocated()); b.writeVarLong(l.actual()); }
    }, b -> { int id=b.readVarInt(); Identifier d=b.readIdentifier(); int t=b.readVarInt(); int s=b.readVarInt(); long o=b.readVarLong(); int n=b.readVarInt();
        // The count is checked before the loop, so n = 17 or a negative value throws without
        // reading any links.
        if (n<0 || n>MAX_LINKS) throw new IllegalArgumentException("Oversized session HUD"); List<Link> links=new ArrayList<>();
        for (int i=0; i<n; i++) links.add(new Link(b.readLong(), b.readVarLong(), b.readUtf(48), b.readVarLong(), b.readVarLong())); return new ChannelSessionsPayload(id,d,t,s,o,links); });
    /**
     * List.copyOf makes an immutable copy and rejects a null list or null elements. For example,
     * total 2 with 3 links throws, and so does any selection that CrucibleChannelSelection.valid
     * rejects.
     */
    public ChannelSessionsPayload { links=List.copyOf(links); if (links.size()>MAX_LINKS || total<links.size() || !CrucibleChannelSelection.valid(selection)) throw new IllegalArgumentException("Invalid HUD bounds"); }
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    public record Link(long source, long generation, String reason, long allocated, long actual) {}
}
