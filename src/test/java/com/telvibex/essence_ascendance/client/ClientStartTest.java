package com.telvibex.essence_ascendance.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvibex.essence_ascendance.network.RuntimeBalancePayload;

import dev.architectury.networking.NetworkManager;
import dev.architectury.platform.Platform;
import dev.architectury.utils.Env;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class ClientStartTest {
    @AfterAll
    static void leaveClient() {
        NetworkManager.setClientPlayer(null);
        Platform.setEnvironment(Env.SERVER);
    }

    @Test
    void joiningSendsTheRuntimeBalanceToTheLocalClientOnly() throws Exception {
        List<String> received = new ArrayList<>();
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, RuntimeBalancePayload.TYPE, RuntimeBalancePayload.CODEC,
                (payload, context) -> context.queue(() -> received.add(context.getPlayer().getName().getString() + payload.runtimeJson().charAt(0))));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Main host = Main.start(true, "Steve", new PrintStream(out, true));
        assertTrue(out.toString().contains("Steve joined the game"), out::toString);
        host.handle("join Alex");
        assertEquals(List.of("Steve{"), received);
        assertTrue(Minecraft.getInstance().player.getName().getString().equals("Steve"));
    }
}
