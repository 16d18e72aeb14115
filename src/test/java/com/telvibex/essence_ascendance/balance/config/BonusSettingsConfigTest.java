/*
 * Checks the bonus settings parser: reading bonus entries, errors that carry the source name and a
 * 1-based line, and the defaults writer, which writes a file once and leaves an existing file
 * alone. Parse errors come as BalanceConfigException, whose line() the helper asserts.
 */
package com.telvibex.essence_ascendance.balance.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.telvibex.essence_ascendance.balance.runtime.BonusTrackDefinition;
import com.telvibex.essence_ascendance.stat.StatUnit;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BonusSettingsConfigTest {
    private static final String BONUS = "[[bonus]] # one entry\nid = \"essence_ascendance:fishing_speed\"\n"
            + "min_tier = 'essence_ascendance:awakened'\nmax_tier = \"essence_ascendance:transcendent\"\n";

    @Test
    void parsesBonusEntries() {
        // 5_0 reads as 50 and 2.5e0 as 2.5; the trailing comment is ignored, and the entry is
        // keyed by its id.
        BonusSettingsConfig config = BonusSettingsConfig.parse("schema_version = 1\n\n" + BONUS
                + "bonus_at_max = 5_0\nminimum_bonus_at_lowest = 2.5e0 # lower bound\n", "test.toml");
        assertEquals(Map.of("essence_ascendance:fishing_speed", new BonusSettingsConfig.Entry(
                "essence_ascendance:awakened", "essence_ascendance:transcendent", 50.0, 2.5)), config.entries());
    }

    @Test
    void errorsCarrySourceAndLine() {
        String tail = "bonus_at_max = 50\nminimum_bonus_at_lowest = 2.5\n";
        assertLine(1, "schema_version = 1.0\n" + BONUS + tail);
        assertLine(5, BONUS + "bonus_at_max = \"50\"\nminimum_bonus_at_lowest = 2.5\n");
        assertLine(5, BONUS + "bonus_at_max = inf\nminimum_bonus_at_lowest = 2.5\n");
        assertLine(7, BONUS + tail + "colour = 3\n");
        assertLine(6, BONUS + "bonus_at_max = 50\nbonus_at_max = 2\n");
        assertLine(2, "\nid = \"unterminated\n");
        assertLine(2, "\n[other]\n");
        // Bad tier order is found by Entry validation and reported at the table header.
        assertLine(1, BONUS.replace("awakened", "zenith") + tail);
        // The lower-level BalanceToml parser formats its message as source, line and reason.
        assertEquals("test.toml:3: Missing value",
                assertThrows(BalanceConfigException.class, () -> BalanceToml.parse("\n\nkey =\n", "test.toml"))
                        .getMessage());
    }

    private static void assertLine(int line, String text) {
        assertEquals(line, assertThrows(BalanceConfigException.class,
                () -> BonusSettingsConfig.parse(text, "test.toml")).line());
    }

    @Test
    void generatedDefaultsAreWrittenOnceAndReadBack(@TempDir Path config) throws Exception {
        Identifier id = Identifier.parse("essence_ascendance:fishing_speed");
        BonusTrackDefinition track = new BonusTrackDefinition(id, StatUnit.PERCENT,
                BonusTrackDefinition.Applicability.AVAILABLE, Identifier.parse("essence_ascendance:awakened"),
                Identifier.parse("essence_ascendance:ascendant"), 40.0, List.of(5.000000000000001, 20.0, 40.0),
                Map.of());
        // The threshold list starts at 5.000000000000001, yet the generated minimum reads back as
        // 5.0.
        BonusSettingsConfig.writeGeneratedDefaults(config, Map.of(id, track));
        assertEquals(new BonusSettingsConfig.Entry("essence_ascendance:awakened", "essence_ascendance:ascendant",
                40.0, 5.0), BonusSettingsConfig.read(config).entries().get(id.toString()));
        // Once the file holds only the schema line, a second generate call leaves it as it is, so
        // no entries are read.
        Files.writeString(BonusSettingsConfig.path(config), "schema_version = 1\n");
        BonusSettingsConfig.writeGeneratedDefaults(config, Map.of(id, track));
        assertEquals(Map.of(), BonusSettingsConfig.read(config).entries());
    }
}
