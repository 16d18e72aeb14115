/*
 * Holds the soulbind prompt the server raised for the open infuser menu, tied to that menu object.
 * The receiver, registered once, stores a prompt only when its menu id matches the open container.
 * pending reports the prompt only while that menu is still open. confirm sends the prompt's
 * receipt back and clears it, so each prompt gets at most one answer.
 */
package com.telvibex.essence_ascendance.client;

import com.telvibex.essence_ascendance.network.InfuserSoulbindPayload;
import com.telvibex.essence_ascendance.network.InfuserSoulbindPromptPayload;

import dev.architectury.networking.NetworkManager;

import net.minecraft.client.Minecraft;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** The soulbind prompt the server raised for the open infuser menu, until the player answers it. */
public final class InfuserSoulbindClientState {
    private static InfuserSoulbindPromptPayload prompt;
    private static AbstractContainerMenu promptMenu;
    private static boolean initialized;

    private InfuserSoulbindClientState() {}

    public static void init() {
        if (initialized) return;
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, InfuserSoulbindPromptPayload.TYPE,
                InfuserSoulbindPromptPayload.CODEC, (payload, context) -> ClientPacketDispatch.queue(context, () -> {
                    Minecraft minecraft = Minecraft.getInstance();
                    if (minecraft.player != null && minecraft.player.containerMenu.containerId == payload.menuId()) {
                        prompt = payload;
                        promptMenu = minecraft.player.containerMenu;
                    }
                }));
        initialized = true;
    }

    public static boolean pending(int menuId) {
        Minecraft minecraft = Minecraft.getInstance();
        // The menu object is checked as well as the id, so a prompt from an earlier menu that used
        // the same id is not reported.
        return prompt != null && prompt.menuId() == menuId && minecraft.player != null
                && minecraft.player.containerMenu == promptMenu;
    }

    /** Answers the prompt with its receipt; the server checks that it is still the one it raised. */
    public static void confirm(int menuId) {
        // Nothing is sent if the menu changed or the prompt was already answered.
        if (!pending(menuId)) return;
        NetworkManager.sendToServer(new InfuserSoulbindPayload(menuId, prompt.receipt()));
        // Clearing right after sending hides the infuser's soulbind button and blocks a second
        // answer until the server raises a new prompt.
        prompt = null;
    }
}
