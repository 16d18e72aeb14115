/*
 * Checks what the client tears down. A client resource reload must stop a sound started by the
 * audio command. Quitting must clear the client's received weapon state and two-handed decision,
 * while a new server numbers weapon actions from 1 again. The class cleanup resets the static
 * client player, the environment and the client balance, so later test classes run on the server
 * side.
 */
package com.telvibex.essence_ascendance.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvibex.essence_ascendance.equipment.WeaponActionRuntime;
import com.telvibex.essence_ascendance.item.AscendanceEquipmentContent;
import com.telvibex.essence_ascendance.network.TwoHandedPolicyPayload;
import com.telvibex.essence_ascendance.network.WeaponActionStatePayload;

import dev.architectury.networking.NetworkManager;
import dev.architectury.platform.Platform;
import dev.architectury.registry.ReloadListenerRegistry;
import dev.architectury.utils.Env;

import java.io.BufferedReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** Leaving and reloading from the client start; each test starts its own client, as the quit ends it. */
class ClientQuitAndReloadTest {
    /**
     * Discards host output, since neither test reads it.
     */
    private static final PrintStream QUIET = new PrintStream(OutputStream.nullOutputStream());

    @AfterAll
    static void leaveClient() {
        NetworkManager.setClientPlayer(null);
        Platform.setEnvironment(Env.SERVER);
        RuntimeBalanceClientState.clear();
    }

    private static List<String> playing() {
        // Lists the location of each sound the client sound manager is playing, as strings
        // comparable to the namespaced ids asserted below.
        return Minecraft.getInstance().getSoundManager().playing().stream().map(sound -> sound.getLocation().toString()).toList();
    }

    @Test
    void aClientResourceReloadStopsTheSoundsTheAudioRuntimePlays() throws Exception {
        Main host = Main.start(true, "Listener", QUIET);
        host.handle("/essence audio start machine.resonance");
        // Five ticks pass before the check, and on failure each assertion message prints the
        // current list.
        host.handle("tick 5");
        assertTrue(playing().contains("essence_ascendance:machine.resonance"), playing()::toString);
        // The reload must remove the sound instead of leaving it playing.
        ReloadListenerRegistry.reloadClientResources();
        assertFalse(playing().contains("essence_ascendance:machine.resonance"), playing()::toString);
    }

    /** The client drops the weapon states and two-handed decisions it was sent; the stopped server its action gates, so ids start over. */
    @Test
    void quittingDropsTheClientsWeaponStatesAndTheStoppedServersActions() throws Exception {
        Main host = Main.start(true, "Quitter", QUIET);
        var local = Minecraft.getInstance().player;
        // The glaive is given, then comes one tick, a use and three ticks, after which both the
        // weapon state and the two-handed decision must be present on the client.
        host.handle("give essence_ascendance:ascendance_glaive");
        host.handle("tick");
        host.handle("use");
        host.handle("tick 3");
        assertNotNull(WeaponActionStatePayload.presentation(local.getUUID()));
        // A generation of at least 0 marks a received decision, and after the quit it must read
        // -1.
        assertTrue(TwoHandedPolicyPayload.clientDecision(local).generation() >= 0L);
        // The quit is fed through run with a reader. The local player reference taken before it is
        // still used afterwards to look up its state.
        host.run(new BufferedReader(new StringReader("quit")));
        assertNull(WeaponActionStatePayload.presentation(local.getUUID()));
        assertEquals(-1L, TwoHandedPolicyPayload.clientDecision(local).generation());
        // A fresh server with a joined player holds the glaive through one tick. Its first attempt
        // must succeed with action id 1, so ids do not carry over from the stopped server.
        ServerPlayer next = net.minecraft.server.Main.start(false, QUIET).join("Again");
        next.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AscendanceEquipmentContent.GLAIVE.get()));
        next.level().getServer().tickServer();
        assertTrue(WeaponActionRuntime.attempt(next, true));
        assertEquals(1L, WeaponActionRuntime.snapshot(next).actionId());
    }
}
