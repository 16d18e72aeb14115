/*
 * Fabric backend for the entity presentation bridge that stores each entity's presentation state
 * as a data attachment synchronized to clients. register installs the only instance, since the
 * constructor is private. get and set go straight to the attachment, and get falls back to DEFAULT
 * when nothing is attached.
 */
package com.telvibex.essence_ascendance.fabric;

import com.telvibex.essence_ascendance.visual.EntityPresentationBridge2612;
import com.telvibex.essence_ascendance.visual.EntityPresentationState2612;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentSyncPredicate;
import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class FabricEntityPresentationSync2612
        implements EntityPresentationBridge2612.Backend {
    /**
     * Writes nine values in a fixed order: three varints, a long tick, a float scale, two more
     * varints and three doubles for the anchor. A new field must be added at the same position in
     * both lambdas.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, EntityPresentationState2612> CODEC =
            StreamCodec.of(
                    (buf, s) -> {
                        buf.writeVarInt(s.flightFlags());
                        buf.writeLong(s.boostTick());
                        buf.writeFloat(s.arrowScale());
                        buf.writeVarInt(s.rodHand());
                        buf.writeVarInt(s.rodTier());
                        buf.writeVarInt(s.attachment());
                        buf.writeDouble(s.anchor().x);
                        buf.writeDouble(s.anchor().y);
                        buf.writeDouble(s.anchor().z);
                    },
                    buf -> new EntityPresentationState2612(
                            buf.readVarInt(), buf.readLong(), buf.readFloat(), buf.readVarInt(),
                            buf.readVarInt(), buf.readVarInt(),
                            new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble())));
    /**
     * The builder configures syncing to clients without a per-player filter and sets no
     * persistence.
     */
    private static final AttachmentType<EntityPresentationState2612> STATE =
            AttachmentRegistry.create(Identifier.fromNamespaceAndPath(
                    "essence_ascendance", "entity_presentation"),
                    builder -> builder.syncWith(CODEC, AttachmentSyncPredicate.all()));

    private FabricEntityPresentationSync2612() {}

    public static void register() {
        EntityPresentationBridge2612.install(new FabricEntityPresentationSync2612());
    }

    @Override
    public EntityPresentationState2612 get(final Entity entity) {
        // Entities are used as attachment targets, and the default stands in for an entity that
        // has never been set.
        return ((AttachmentTarget) entity).getAttachedOrElse(
                STATE, EntityPresentationState2612.DEFAULT);
    }

    /**
     * Replaces the entity's whole presentation state rather than merging individual fields.
     */
    @Override
    public void set(final Entity entity, final EntityPresentationState2612 state) {
        ((AttachmentTarget) entity).setAttached(STATE, state);
    }
}
