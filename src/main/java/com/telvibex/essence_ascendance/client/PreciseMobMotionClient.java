/*
 * Receives server packets carrying exact mob velocities and applies each to the matching
 * client-side mob. init registers the receiver and runs the work through ClientPacketDispatch. The
 * work checks that a level is loaded and is in the payload's dimension before looking the entity
 * up by id.
 */
package com.telvibex.essence_ascendance.client;

import com.telvibex.essence_ascendance.network.PreciseMobMotionPayload;

import dev.architectury.networking.NetworkManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public final class PreciseMobMotionClient {
    private PreciseMobMotionClient() {
    }

    public static void apply(Entity entity, PreciseMobMotionPayload payload) {
        // Only apply when id, UUID and dimension all match this live mob.
        if (!(entity instanceof Mob) || entity.isRemoved()
                || entity.getId() != payload.entityId()
                || !entity.getUUID().equals(payload.entityUuid())
                || !entity.level().dimension().identifier().equals(payload.dimension())) return;
        entity.lerpMotion(payload.velocity());
    }

    public static void init() {
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, PreciseMobMotionPayload.TYPE,
                PreciseMobMotionPayload.CODEC, (payload, context) ->
                        ClientPacketDispatch.queue(context, () -> {
                            ClientLevel level = Minecraft.getInstance().level;
                            if (level != null && level.dimension().identifier().equals(payload.dimension())) {
                                // getEntity may return null for an unknown id. apply then returns
                                // early, because null fails the Mob instanceof test.
                                apply(level.getEntity(payload.entityId()), payload);
                            }
                        }));
    }
}
