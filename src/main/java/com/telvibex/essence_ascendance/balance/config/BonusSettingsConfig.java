/*
 * Loads, validates and generates per-Bonus overrides stored in bonus_settings.toml under the
 * config directory. read returns an empty, fully automatic config when the file is absent;
 * otherwise parse accepts only a root table with an optional schema_version of 1 and [[bonus]]
 * array tables, and builds an Entry for each ID. writeGeneratedDefaults writes the file only when
 * none exists, deriving each lowest-tier minimum through generatedEntry. Entries are kept sorted
 * by ID and cannot be modified.
 */
package com.telvibex.essence_ascendance.balance.config;

import com.telvibex.essence_ascendance.balance.runtime.BonusTrackDefinition;
import com.telvibex.essence_ascendance.balance.runtime.RuntimeValueQuantization;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.resources.Identifier;

public record BonusSettingsConfig(Map<String, Entry> entries) {
    /**
     * The full key set of a [[bonus]] table; parse also requires each one of these to be present.
     */
    private static final Set<String> KEYS = Set.of("id", "min_tier", "max_tier", "bonus_at_max",
            "minimum_bonus_at_lowest");
    /**
     * Latent is left out, so a Bonus range can only start at a powered tier.
     */
    private static final List<String> TIERS = List.of("essence_ascendance:dormant",
            "essence_ascendance:awakened", "essence_ascendance:resonant",
            "essence_ascendance:ascendant",
            "essence_ascendance:transcendent");

    public BonusSettingsConfig {
        // Copying into a TreeMap sorts the entries by ID, and the unmodifiable wrapper keeps
        // callers from changing the record's map.
        entries = Collections.unmodifiableMap(new TreeMap<>(entries));
    }

    public record Entry(String minTier, String maxTier, double bonusAtMax, double minimumBonusAtLowest) {
        public Entry {
            // Tiers must match TIERS text exactly, and its order from dormant up to transcendent
            // decides the check: min awakened (1) with max dormant (0) fails, while equal tiers
            // pass. A latent or unknown tier gives -1 and is rejected.
            int first = TIERS.indexOf(minTier), last = TIERS.indexOf(maxTier);
            if (first < 0 || last < first) {
                throw new IllegalArgumentException("min_tier and max_tier must be powered tiers in ascending order");
            }
            // For example, bonus_at_max 10 with minimum_bonus_at_lowest 12 fails because the lower
            // bound is above the completion value; zero and negative values fail too.
            if (!Double.isFinite(bonusAtMax) || bonusAtMax <= 0.0D || bonusAtMax > 1_000_000.0D
                    || !Double.isFinite(minimumBonusAtLowest) || minimumBonusAtLowest <= 0.0D
                    || minimumBonusAtLowest > bonusAtMax) {
                throw new IllegalArgumentException("Bonuses must satisfy 0 < minimum_bonus_at_lowest <= bonus_at_max <= 1000000");
            }
        }
    }

    public static BonusSettingsConfig automatic() {
        return new BonusSettingsConfig(Map.of());
    }

    public static Path path(Path configDirectory) {
        return configDirectory.resolve("essence_ascendance/bonus_settings.toml");
    }

    public static Entry generatedEntry(BonusTrackDefinition track) {
        // Tracks with a native_base_step_height input use a fixed 1e-06 grid, and all others use
        // their unit's stat step.
        double quantum = track.inputs().containsKey("native_base_step_height") ? 1e-06
                : RuntimeValueQuantization.statStep(track.unit());
        // The first active value, rebuilt on that grid, becomes the minimum; getFirst throws
        // NoSuchElementException if the track has no active values.
        double first = RuntimeValueQuantization.reconstructedGridValue(track.activeValues().getFirst(), quantum);
        // Generated values pass through the same Entry checks, so a track whose tiers are not in
        // TIERS throws here.
        return new Entry(track.startTier().toString(), track.completionTier().toString(), track.maximumEffect(), first);
    }

    public static BonusSettingsConfig read(Path configDirectory) throws IOException {
        Path file = path(configDirectory);
        if (!Files.exists(file)) {
            return automatic();
        }
        // Size is checked before reading, so an oversized file fails without being loaded; exactly
        // 4,000,000 bytes is still accepted.
        if (Files.size(file) > 4_000_000) {
            throw new IOException(file + ": TOML exceeds 4 MB");
        }
        return parse(Files.readString(file, StandardCharsets.UTF_8), file.toString());
    }

    public static BonusSettingsConfig parse(String text, String source) {
        TreeMap<String, Entry> entries = new TreeMap<>();
        for (BalanceToml.Table table : BalanceToml.parse(text, source)) {
            if (table.name().isEmpty() && !table.array()) {
                BalanceToml.requireKeys(table, Set.of("schema_version"), source);
                BalanceToml.Value version = table.values().get("schema_version");
                // schema_version may be omitted, but if present it must be a Long equal to 1.
                if (version != null && (!(version.value() instanceof Long value) || value != 1L)) {
                    throw BalanceToml.error(source, version.line(), "schema_version must be the integer 1");
                }
            } else if (!table.array() || !table.name().equals("bonus")) {
                // Any other table, including a plain [bonus] table or an array table with a
                // different name, is an error.
                throw BalanceToml.error(source, table.line(), "Expected [[bonus]] entries");
            } else {
                BalanceToml.requireKeys(table, KEYS, source);
                for (String key : KEYS) {
                    if (!table.values().containsKey(key)) {
                        throw BalanceToml.error(source, table.line(), "Missing Bonus setting '" + key + "'");
                    }
                }
                String id = string(table, "id", source);
                // IDs must have the lowercase namespace:path form; for example mod:max_health
                // passes but Mod:Health fails.
                if (!id.matches("[a-z0-9_.-]+:[a-z0-9/._-]+")) {
                    throw BalanceToml.error(source, table.line(), "Invalid Bonus ID '" + id + "'");
                }
                try {
                    Entry entry = new Entry(string(table, "min_tier", source), string(table, "max_tier", source),
                            number(table, "bonus_at_max", source), number(table, "minimum_bonus_at_lowest", source));
                    // putIfAbsent keeps the first entry, so a repeated ID raises an error instead
                    // of silently replacing it.
                    if (entries.putIfAbsent(id, entry) != null) {
                        throw new IllegalArgumentException("Duplicate Bonus ID '" + id + "'");
                    }
                } catch (IllegalArgumentException invalid) {
                    // Config errors that are already formatted are rethrown unchanged; plain
                    // validation failures are wrapped with this table's line and the ID.
                    if (invalid instanceof BalanceConfigException configuration) {
                        throw configuration;
                    }
                    throw BalanceToml.error(source, table.line(), id + ": " + invalid.getMessage());
                }
            }
        }
        return new BonusSettingsConfig(entries);
    }

    public static void writeGeneratedDefaults(Path configDirectory, Map<Identifier, BonusTrackDefinition> tracks)
            throws IOException {
        Path file = path(configDirectory);
        // Returning early means user edits are never overwritten by regenerated defaults.
        if (Files.exists(file)) {
            return;
        }
        StringBuilder text = new StringBuilder("""
                # Generated Bonus settings. Existing files are never overwritten.
                # Edit these four controls, then explicitly rebuild balance to apply them.
                # Omitted Bonuses are generated automatically. Values use each Bonus's displayed unit.
                # min_tier/max_tier are exact active endpoints; intermediate tiers must each provide a meaningful improvement.
                # bonus_at_max is the exact completion value; minimum_bonus_at_lowest is a lower bound.
                # Authored minimums and native limits still apply. Incompatible edits fail without changing the saved profile.
                schema_version = 1
                """);
        // Copying into a TreeMap orders the output by Identifier, so the same tracks always
        // produce the same file.
        for (BonusTrackDefinition track : new TreeMap<>(tracks).values()) {
            // Unavailable tracks get only a comment line and no [[bonus]] table, so they stay
            // automatic on read.
            if (track.applicability() == BonusTrackDefinition.Applicability.UNAVAILABLE) {
                text.append("\n# ").append(track.statId())
                        .append(" has no generated native state; remains automatic.\n");
                continue;
            }
            // generatedEntry validates the values, so an invalid track throws here before anything
            // is written.
            Entry generated = generatedEntry(track);
            text.append("\n[[bonus]]\n# Unit: ").append(track.unit().name().toLowerCase(Locale.ROOT))
                    .append("\nid = \"").append(track.statId()).append("\"\nmin_tier = \"").append(track.startTier())
                    .append("\"\nmax_tier = \"").append(track.completionTier()).append("\"\nbonus_at_max = ")
                    .append(track.maximumEffect()).append("\nminimum_bonus_at_lowest = ")
                    .append(generated.minimumBonusAtLowest()).append('\n');
        }
        Files.createDirectories(file.getParent());
        // The text goes to a temporary file in the same directory and is then moved into place, so
        // a reader never sees a half-written settings file.
        Path temporary = Files.createTempFile(file.getParent(), ".bonus-settings-", ".tmp");
        try {
            Files.writeString(temporary, text, StandardCharsets.UTF_8, StandardOpenOption.TRUNCATE_EXISTING,
                    StandardOpenOption.WRITE);
            try {
                // Without REPLACE_EXISTING, the move fails if another writer has created the file
                // meanwhile; that failure is ignored so the existing file wins.
                Files.move(temporary, file);
            } catch (FileAlreadyExistsException ignored) {
            }
        } finally {
            // After a successful move the temporary path no longer exists, so this only removes
            // leftovers from a failed or skipped move.
            Files.deleteIfExists(temporary);
        }
    }

    private static String string(BalanceToml.Table table, String key, String source) {
        BalanceToml.Value value = table.values().get(key);
        // Callers check that the key is present first; the value must then be a non-blank String,
        // and otherwise the error reports the value's own line.
        if (!(value.value() instanceof String text) || text.isBlank()) {
            throw BalanceToml.error(source, value.line(), key + " must be a nonempty string");
        }
        return text;
    }

    private static double number(BalanceToml.Table table, String key, String source) {
        BalanceToml.Value value = table.values().get(key);
        // Any Number type is accepted, so integers and decimals both work, but a value whose
        // double form is not finite is rejected.
        if (!(value.value() instanceof Number number) || !Double.isFinite(number.doubleValue())) {
            throw BalanceToml.error(source, value.line(), key + " must be a finite number");
        }
        return number.doubleValue();
    }
}
