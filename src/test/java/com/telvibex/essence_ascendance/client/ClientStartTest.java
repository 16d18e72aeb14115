package com.telvibex.essence_ascendance.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvibex.essence_ascendance.config.EssenceConfigManager;

import dev.architectury.networking.NetworkManager;
import dev.architectury.platform.Platform;
import dev.architectury.utils.Env;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class ClientStartTest {
    @AfterAll
    static void leaveClient() {
        NetworkManager.setClientPlayer(null);
        Platform.setEnvironment(Env.SERVER);
        RuntimeBalanceClientState.clear();
    }

    @Test
    void theLocalPlayerJoiningInstallsTheServersBalanceOnTheClientAndAnotherPlayerDoesNot() throws Exception {
        RuntimeBalanceClientState.init();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Main host = Main.start(true, "Steve", new PrintStream(out, true));
        assertTrue(out.toString().contains("Steve joined the game"), out::toString);
        assertNotNull(EssenceConfigManager.clientRuntime());
        assertEquals(EssenceConfigManager.serverRuntime(), EssenceConfigManager.clientRuntime());
        RuntimeBalanceClientState.clear();
        host.handle("join Alex");
        assertNull(EssenceConfigManager.clientRuntime());
    }
}
