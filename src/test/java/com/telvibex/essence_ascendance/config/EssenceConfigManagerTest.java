/*
 * Loads balance settings from TOML files in a temporary directory through EssenceConfigManager. It
 * then checks the built runtime, the missing files generated alongside, and the copy sent to a
 * joining player. A second test shows that a malformed value is reported on standard error with
 * its file and line, and that the balance loaded before stays in force.
 */
package com.telvibex.essence_ascendance.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.telvibex.essence_ascendance.balance.runtime.RuntimeBalanceDefinition;
import com.telvibex.essence_ascendance.network.RuntimeBalancePayload;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import dev.architectury.networking.NetworkManager;

import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EssenceConfigManagerTest {
    /**
     * %s fills bonus_at_max, which sits on the template's sixth line. The refusal test expects
     * that line number.
     */
    private static final String BONUS = """
            schema_version = 1
            [[bonus]]
            id = "essence_ascendance:max_health"
            min_tier = "essence_ascendance:awakened"
            max_tier = "essence_ascendance:transcendent"
            bonus_at_max = %s
            minimum_bonus_at_lowest = 1
            """;

    /**
     * Writes only bonus_settings.toml under the essence_ascendance folder and loads the whole
     * directory; the other config files are created by the load.
     */
    private static RuntimeBalanceDefinition load(Path dir, String bonusAtMax) throws Exception {
        Files.createDirectories(dir.resolve("essence_ascendance"));
        Files.writeString(dir.resolve("essence_ascendance/bonus_settings.toml"), BONUS.formatted(bonusAtMax));
        return EssenceConfigManager.load(dir);
    }

    @Test
    void runtimeIsBuiltFromTheConfigFilesAndReachesAJoiningPlayer(@TempDir Path dir) throws Exception {
        RuntimeBalanceDefinition runtime = load(dir, "20");
        assertTrue(Files.exists(dir.resolve("essence_ascendance/skill_layout.toml")));
        assertTrue(EssenceConfigManager.authoritativeReady());
        // The TOML integer 20 comes back as the double 20.0.
        assertEquals(20.0D, runtime.config().balanceProfile().bonusSettings().entries()
                .get("essence_ascendance:max_health").bonusAtMax());
        assertEquals("essence_ascendance:dormant", runtime.skillCurves()
                .get("essence_ascendance:tool_instinct").requiredTierId().toString());
        // A joining player is sent the server's runtime, through the payload's codec.
        ServerPlayer player = Main.start(false, new PrintStream(OutputStream.nullOutputStream())).join("Balance");
        String json = NetworkManager.inbox(player).stream().filter(RuntimeBalancePayload.class::isInstance)
                .map(p -> ((RuntimeBalancePayload) p).runtimeJson()).findFirst().orElseThrow();
        // The JSON carried by the payload must decode to a runtime equal to the server's.
        assertEquals(EssenceConfigManager.serverRuntime(),
                RuntimeBalanceDefinition.fromJson(JsonParser.parseString(json).getAsJsonObject()));
    }

    @Test
    void aBadValueIsRefusedWithItsLineAndTheBalanceInForceIsKept(@TempDir Path dir) throws Exception {
        // Loading good values first makes them the balance in force that the bad load must keep.
        RuntimeBalanceDefinition good = load(dir.resolve("good"), "20");
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Standard error is captured and restored in finally, even when the assertion fails.
        System.setErr(new PrintStream(log, true));
        try {
            // The quoted string "lots" is not a number. The load returns the very instance already
            // in force, hence assertSame.
            assertSame(good, load(dir.resolve("bad"), "\"lots\""));
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString().contains("bonus_settings.toml:6: bonus_at_max must be a finite number"), log::toString);
    }
}
