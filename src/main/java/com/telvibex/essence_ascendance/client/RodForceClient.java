/*
 * Registers a client receiver that adds a server-sent force to the local player's motion while a
 * rod hook is attached. The queued task does nothing unless the player exists and is in the
 * payload's dimension. The hook id must also resolve to a RodHookAccess with a non-zero
 * attachment.
 */
package com.telvibex.essence_ascendance.client;

import com.telvibex.essence_ascendance.gathering.RodHookAccess;
import com.telvibex.essence_ascendance.network.RodForcePayload;

import dev.architectury.networking.NetworkManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;

public final class RodForceClient {
    private RodForceClient() {
    }

    public static void init() {
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, RodForcePayload.TYPE,
                RodForcePayload.CODEC, (payload, context) -> ClientPacketDispatch.queue(context, () -> {
                    Minecraft client = Minecraft.getInstance();
                    LocalPlayer player = client.player;
                    if (player == null
                            || !player.level().dimension().identifier().equals(payload.dimension())
                            || !(player.level().getEntity(payload.hookId()) instanceof RodHookAccess hook)
                            || hook.essenceAscendance$attachment() == 0) {
                        return;
                    }
                    // The hook's owner is only pushed while holding the use key.
                    if (player.getId() != payload.ownerId() || client.options.keyUse.isDown()) {
                        // Players other than the hook owner get the force regardless of the use
                        // key. The force is added to the current motion, not substituted for it.
                        player.setDeltaMovement(player.getDeltaMovement().add(payload.force()));
                    }
        }));
    }
}
