/*
 * Carries a world visual event from the server to nearby clients as a custom payload, together
 * with an occurrence value, the server tick it started on and a visual radius. The codec writes
 * the event's fields and then the payload's own three fields in a fixed order, and the reader
 * rebuilds both records by reading the same fields in that same order. Because of this, the write
 * lambda and the read lambda must always be changed together. Vectors go through the shared
 * writeVec and readVec helpers as three doubles each.
 */
package com.telvibex.essence_ascendance.network;

import com.telvibex.essence_ascendance.visual.transientfx.SemanticVisualColor;
import com.telvibex.essence_ascendance.visual.transientfx.VisualIntensity;
import com.telvibex.essence_ascendance.visual.transientfx.WorldVisualEvent;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

/** A world visual occurrence sent to the clients near it, with the server tick it happened on. */
public record WorldVisualEventPayload(WorldVisualEvent event, long occurrence, long originatingTick,
        double visualRadius) implements CustomPacketPayload {
    /**
     * The payload is matched by this namespaced id, so the server's registration and the client's
     * receiver must use the same TYPE.
     */
    public static final Type<WorldVisualEventPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("essence_ascendance", "world_visual_event"));
    public static final StreamCodec<RegistryFriendlyByteBuf, WorldVisualEventPayload> CODEC =
            StreamCodec.of((buffer, p) -> {
                WorldVisualEvent e = p.event();
                buffer.writeIdentifier(e.recipeId());
                buffer.writeIdentifier(e.dimension());
                writeVec(buffer, e.position());
                buffer.writeInt(e.sourceEntityId());
                buffer.writeInt(e.targetEntityId());
                // The flag comes before the optional vector: the reader reads the boolean first
                // and reads a vector only when it is true, so a null target position arrives as
                // null. The position and direction fields have no such flag and must not be null.
                buffer.writeBoolean(e.targetPosition() != null);
                if (e.targetPosition() != null) writeVec(buffer, e.targetPosition());
                writeVec(buffer, e.direction());
                buffer.writeFloat(e.scale());
                buffer.writeFloat(e.strength());
                // Minecraft's buffer writes enums by their ordinal, so both sides need the same
                // constant order in VisualIntensity and SemanticVisualColor.
                buffer.writeEnum(e.intensity());
                buffer.writeEnum(e.color());
                buffer.writeVarInt(e.durationTicks());
                buffer.writeLong(e.seed());
                buffer.writeFloat(e.parameterA());
                buffer.writeFloat(e.parameterB());
                // The payload's own fields come after every event field. In the reader, Java
                // evaluates constructor arguments left to right, so the nested event is read in
                // full before these two longs and the double.
                buffer.writeLong(p.occurrence());
                buffer.writeLong(p.originatingTick());
                buffer.writeDouble(p.visualRadius());
            }, buffer -> new WorldVisualEventPayload(new WorldVisualEvent(buffer.readIdentifier(),
                    buffer.readIdentifier(), readVec(buffer), buffer.readInt(), buffer.readInt(),
                    buffer.readBoolean() ? readVec(buffer) : null, readVec(buffer), buffer.readFloat(),
                    buffer.readFloat(), buffer.readEnum(VisualIntensity.class),
                    buffer.readEnum(SemanticVisualColor.class), buffer.readVarInt(), buffer.readLong(),
                    buffer.readFloat(), buffer.readFloat()),
                    buffer.readLong(), buffer.readLong(), buffer.readDouble()));

    /**
     * Writes 24 bytes, in x, y, z order, and readVec reads them back in that order; a null vec
     * cannot be written.
     */
    private static void writeVec(RegistryFriendlyByteBuf buffer, Vec3 vec) {
        buffer.writeDouble(vec.x);
        buffer.writeDouble(vec.y);
        buffer.writeDouble(vec.z);
    }

    private static Vec3 readVec(RegistryFriendlyByteBuf buffer) {
        return new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
    }

    /**
     * Returns the shared TYPE, so every instance is dispatched under the same id.
     */
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
