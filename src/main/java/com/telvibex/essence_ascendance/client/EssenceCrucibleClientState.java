package com.telvibex.essence_ascendance.client;

import com.telvibex.essence_ascendance.network.EssenceCrucibleChannelPayload;
import com.telvibex.essence_ascendance.network.EssenceCrucibleNetworkService;
import com.telvibex.essence_ascendance.network.EssenceCrucibleSelectionPayload;
import com.telvibex.essence_ascendance.network.EssenceCrucibleStateRequestPayload;

import dev.architectury.networking.NetworkManager;

import net.minecraft.client.Minecraft;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** The crucible state the server last sent for the open crucible menu, and the requests its screen sends. */
public final class EssenceCrucibleClientState {
    private static EssenceCrucibleNetworkService.StatePayload state;
    private static AbstractContainerMenu stateMenu;
    private static boolean initialized;

    private EssenceCrucibleClientState() {}

    public static void init() {
        if (initialized) return;
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, EssenceCrucibleNetworkService.StatePayload.TYPE,
                EssenceCrucibleNetworkService.StatePayload.CODEC, (payload, context) -> ClientPacketDispatch.queue(context, () -> {
                    Minecraft minecraft = Minecraft.getInstance();
                    // A state for a menu that is no longer open is dropped.
                    if (minecraft.player != null && minecraft.player.containerMenu.containerId == payload.menuId()) {
                        state = payload;
                        stateMenu = minecraft.player.containerMenu;
                    }
                }));
        initialized = true;
    }

    /** The held state when it belongs to this menu, else null. */
    public static EssenceCrucibleNetworkService.StatePayload state(int menuId) {
        Minecraft minecraft = Minecraft.getInstance();
        return state != null && state.menuId() == menuId && minecraft.player != null
                && minecraft.player.containerMenu == stateMenu ? state : null;
    }

    public static void request(int menuId) {
        NetworkManager.sendToServer(new EssenceCrucibleStateRequestPayload(menuId));
    }

    public static void channel(int menuId, boolean active) {
        NetworkManager.sendToServer(new EssenceCrucibleChannelPayload(menuId, active));
    }

    /** Sends a selection action quoting the revision of the selection the screen shows; nothing before a state arrived. */
    public static void select(int menuId, int action) {
        EssenceCrucibleNetworkService.StatePayload shown = state(menuId);
        if (shown != null) NetworkManager.sendToServer(new EssenceCrucibleSelectionPayload(menuId, action, shown.selectionRevision()));
    }
}
