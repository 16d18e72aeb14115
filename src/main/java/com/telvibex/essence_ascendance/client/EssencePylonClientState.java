/*
 * Keeps the last pylon state payload the server sent, tied to the menu object that was open when
 * it arrived. The receiver, registered once by init, stores a payload on the client thread only if
 * its menu id matches the open container. state returns it only while that same menu object is
 * still open. request asks the server to send a fresh one.
 */
package com.telvibex.essence_ascendance.client;

import com.telvibex.essence_ascendance.network.EssencePylonNetworkService;
import com.telvibex.essence_ascendance.network.EssencePylonStateRequestPayload;

import dev.architectury.networking.NetworkManager;

import net.minecraft.client.Minecraft;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** The link state the server last sent for the open pylon menu. */
public final class EssencePylonClientState {
    private static EssencePylonNetworkService.StatePayload state;
    private static AbstractContainerMenu stateMenu;
    private static boolean initialized;

    private EssencePylonClientState() {}

    public static void init() {
        // Repeated init calls return here, so the receiver is registered only once.
        if (initialized) return;
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, EssencePylonNetworkService.StatePayload.TYPE,
                EssencePylonNetworkService.StatePayload.CODEC, (payload, context) -> ClientPacketDispatch.queue(context, () -> {
                    Minecraft minecraft = Minecraft.getInstance();
                    if (minecraft.player != null && minecraft.player.containerMenu.containerId == payload.menuId()) {
                        state = payload;
                        stateMenu = minecraft.player.containerMenu;
                    }
                }));
        initialized = true;
    }

    public static EssencePylonNetworkService.StatePayload state(int menuId) {
        Minecraft minecraft = Minecraft.getInstance();
        // Both the id and the menu object are checked, so a later menu that reuses the container
        // id reads as having no state instead of showing stale data.
        return state != null && state.menuId() == menuId && minecraft.player != null
                && minecraft.player.containerMenu == stateMenu ? state : null;
    }

    public static void request(int menuId) {
        NetworkManager.sendToServer(new EssencePylonStateRequestPayload(menuId));
    }
}
