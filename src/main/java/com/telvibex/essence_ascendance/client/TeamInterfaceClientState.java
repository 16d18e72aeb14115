/*
 * Holds, on the client, at most one interface snapshot from the server, plus a flag for whether a
 * native button should be shown; init registers the receivers that feed both. A snapshot is kept
 * only when its menu id matches the open container and its view fits that menu type, and
 * snapshot(menuId) returns it only for that same menu. open, close and request send action
 * messages to the server, while action echoes a stored snapshot's receipt, view and page alongside
 * the player's input. clearConnection resets both pieces of state.
 */
package com.telvibex.essence_ascendance.client;

import com.telvibex.essence_ascendance.crucible.EssenceCrucibleMenu;
import com.telvibex.essence_ascendance.infuser.EssenceInfuserMenu;
import com.telvibex.essence_ascendance.network.MembershipInterfacePayload;
import com.telvibex.essence_ascendance.network.TeamInterfaceActionPayload;
import com.telvibex.essence_ascendance.network.TeamInterfacePayload;
import com.telvibex.essence_ascendance.pylon.EssencePylonMenu;
import com.telvibex.essence_ascendance.team.TeamMenu;

import dev.architectury.networking.NetworkManager;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** Transient client projection of one requested authoritative interface snapshot. */
public final class TeamInterfaceClientState {
    /**
     * Holds the single retained snapshot; each accepted payload replaces it, and clear, open and
     * close null it.
     */
    private static TeamInterfacePayload snapshot;
    private static boolean nativeAvailable;
    /**
     * Guards init so the two receivers are registered only once, even if init is called again.
     */
    private static boolean initialized;
    /**
     * Sent in the receipt field of messages that are not built from a held snapshot.
     */
    private static final UUID EMPTY = new UUID(0L, 0L);

    public static void init() {
        if (initialized) return;
        initialized = true;
        // Both handlers pass their work, together with the packet context, to
        // ClientPacketDispatch.queue instead of changing state directly inside the receiver
        // callback.
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, MembershipInterfacePayload.TYPE,
                MembershipInterfacePayload.CODEC,
                (payload, context) -> ClientPacketDispatch.queue(context, () -> nativeAvailable = payload.nativeAvailable()));
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, TeamInterfacePayload.TYPE,
                TeamInterfacePayload.CODEC, (payload, context) -> ClientPacketDispatch.queue(context, () -> {
            Minecraft minecraft = Minecraft.getInstance();
            // Drops a payload for any other container; for example, menuId 7 is ignored while
            // container 8 is open.
            if (minecraft.player == null || minecraft.player.containerMenu.containerId != payload.menuId()) return;
            AbstractContainerMenu openedMenu = minecraft.player.containerMenu;
            // Only accept a snapshot whose view matches the currently open menu.
            boolean correspondingSurface = openedMenu instanceof TeamMenu team
                    ? team.view == payload.view()
                    : payload.view() != 1
                    && (openedMenu instanceof EssenceCrucibleMenu
                    || openedMenu instanceof EssenceInfuserMenu
                    || openedMenu instanceof EssencePylonMenu);
            // A TeamMenu needs an equal view, and crucible, infuser and pylon menus accept any
            // view except 1. Any other menu type rejects the payload and keeps the previous
            // snapshot.
            if (!correspondingSurface) return;
            snapshot = payload;
        }));
    }

    /**
     * Returns null both when nothing is stored and when the stored snapshot belongs to another
     * menu id.
     */
    public static TeamInterfacePayload snapshot(int menuId) {
        return snapshot != null && snapshot.menuId() == menuId ? snapshot : null;
    }

    public static void clear() { snapshot = null; }

    public static void clearConnection() {
        clear();
        nativeAvailable = false;
    }

    public static Component text(TeamInterfacePayload.Text text) {
        return Component.translatable(text.key(), text.arguments().toArray());
    }

    /**
     * Negative pages are clamped to 0, so page -3 is sent as 0; the message carries index -2, the
     * EMPTY receipt and no input text.
     */
    public static void request(int menuId, int view, int page) {
        NetworkManager.sendToServer(new TeamInterfaceActionPayload(menuId, EMPTY, -2,
                view, Math.max(0, page), ""));
    }

    /**
     * Drops any held snapshot before sending, so the screen gets null from snapshot(menuId) until
     * a new payload is accepted.
     */
    public static void open(int menuId) {
        clear();
        NetworkManager.sendToServer(new TeamInterfaceActionPayload(menuId, EMPTY,
                -1, 0, 0, ""));
    }

    public static void close(int menuId) {
        clear();
        NetworkManager.sendToServer(new TeamInterfaceActionPayload(menuId, EMPTY,
                -4, 0, 0, ""));
    }

    public static boolean nativeButtonVisible() { return nativeAvailable; }

    /** Sends an action tagged with the receipt, view and page of the given snapshot. */
    public static void action(TeamInterfacePayload snapshot, int index, String input) {
        // The index and input pass through unchanged; a null snapshot throws NullPointerException
        // here before anything is sent.
        NetworkManager.sendToServer(new TeamInterfaceActionPayload(snapshot.menuId(), snapshot.receipt(),
                index, snapshot.view(), snapshot.page(), input));
    }
}
