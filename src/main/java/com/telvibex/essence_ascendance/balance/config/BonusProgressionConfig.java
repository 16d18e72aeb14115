/*
 * Loads, validates and scaffolds per-Bonus overrides of the generated progression controls, keyed
 * by Bonus ID. read finds the TOML file under the config directory and hands it to parse, which
 * checks the optional schema_version and builds one validated Entry per [[bonus]] table. Each
 * Entry checks its own tier range and value bounds, so an error in any table makes the whole parse
 * throw and no partial config is returned. writeGeneratedDefaults writes a starting file from
 * generatedEntry only when no file exists, going through a temporary file and a move.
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

import net.minecraft.class_2960;

/**
 * The writable Bonus progression overrides.
 *
 * <p>When no file exists, every Bonus is automatic. A provided entry replaces the generated
 * controls of only that Bonus. A malformed file fails as a whole.</p>
 */
public record BonusProgressionConfig(
        Map<String, Entry> entries) {
    /**
     * The settings each [[bonus]] table must carry; it is passed to requireKeys and parse then
     * also checks that every one is present.
     */
    private static final Set<String> KEYS = Set.of(
            "id",
            "min_tier",
            "max_tier",
            "bonus_at_max",
            "minimum_bonus_at_lowest"
    );
    /**
     * The powered tiers from lowest to highest; an entry's tier range is checked against positions
     * in this list.
     */
    private static final List<String> TIERS = List.of(
            "essence_ascendance:dormant",
            "essence_ascendance:awakened",
            "essence_ascendance:resonant",
            "essence_ascendance:ascendant",
            "essence_ascendance:transcendent"
    );

    public BonusProgressionConfig {
        // Copying into a TreeMap keeps entries sorted by Bonus ID, and the wrapper stops any later
        // change through this record.
        entries = Collections.unmodifiableMap(new TreeMap<>(entries));
    }

    public record Entry(
            String minTier,
            String maxTier,
            double bonusAtMax,
            double minimumBonusAtLowest) {
        public Entry {
            // indexOf gives -1 for a tier not in TIERS, so start < 0 rejects an unknown min_tier.
            // An unknown max_tier gives -1, which is below any valid start. Equal tiers pass: min
            // awakened (1) with max awakened (1) is accepted, while min resonant (2) with max
            // awakened (1) fails.
            int start = TIERS.indexOf(minTier);
            int end = TIERS.indexOf(maxTier);
            if (start < 0 || end < start) {
                throw new IllegalArgumentException(
                        "min_tier and max_tier must be powered tiers in ascending order");
            }
            // Both values must be finite and positive, and the lowest-tier minimum may not exceed
            // the completion value. For example, 2.0 with 0.5 passes, 2.0 with 3.0 fails, and
            // anything above 1,000,000 fails.
            if (!Double.isFinite(bonusAtMax) || bonusAtMax <= 0
                    || bonusAtMax > 1_000_000
                    || !Double.isFinite(minimumBonusAtLowest)
                    || minimumBonusAtLowest <= 0
                    || minimumBonusAtLowest > bonusAtMax) {
                throw new IllegalArgumentException(
                        "Bonuses must satisfy 0 < minimum_bonus_at_lowest "
                                + "<= bonus_at_max <= 1000000");
            }
        }
    }

    /** Load the complete automatic contract, usable before any writable file exists. */
    public static BonusProgressionConfig automatic() {
        // An empty entry map means no Bonus is overridden.
        return new BonusProgressionConfig(Map.of());
    }

    public static Path path(Path configDirectory) {
        return configDirectory.resolve("essence_ascendance/bonus_progression.toml");
    }

    /** The generated default controls for a Bonus track. */
    public static Entry generatedEntry(BonusTrackDefinition track) {
        // Tracks with a native_base_step_height input use a fixed grid of 0.000001. Other tracks
        // take their grid step from their unit.
        double quantum = track.inputs().containsKey("native_base_step_height")
                ? 0.000001
                : RuntimeValueQuantization.statStep(track.unit());
        // getFirst needs at least one active value. The grid-rebuilt first value becomes the
        // generated lowest-tier minimum.
        double first = RuntimeValueQuantization.reconstructedGridValue(
                track.activeValues().getFirst(), quantum);
        // Building the Entry runs its checks, so a track whose generated values break them throws
        // here.
        return new Entry(
                track.startTier().toString(),
                track.completionTier().toString(),
                track.maximumEffect(),
                first
        );
    }

    /** Read the opt-in overrides without writing anything. */
    public static BonusProgressionConfig read(Path configDirectory) throws IOException {
        Path file = path(configDirectory);
        // A missing file yields the automatic config, and nothing is created on disk.
        if (!Files.exists(file)) return automatic();
        // The size is checked before the text is read, so an oversized file is never loaded into
        // memory.
        if (Files.size(file) > 4000000L) {
            throw new IOException(file + ": TOML exceeds 4 MB");
        }
        return parse(Files.readString(file, StandardCharsets.UTF_8), file.toString());
    }

    public static BonusProgressionConfig parse(String text, String source) {
        TreeMap<String, Entry> entries = new TreeMap<>();
        for (BalanceToml.Table table : BalanceToml.parse(text, source)) {
            // The unnamed root table may hold only schema_version. It is optional, but if present
            // it must be the integer 1.
            if (table.name().isEmpty() && !table.array()) {
                BalanceToml.requireKeys(table, Set.of("schema_version"), source);
                BalanceToml.Value version = table.values().get("schema_version");
                if (version != null && (!(version.value() instanceof Long value)
                        || value != 1L)) {
                    throw BalanceToml.error(source, version.line(),
                            "schema_version must be the integer 1");
                }
            } else if (table.array() && table.name().equals("bonus")) {
                // After requireKeys, the loop rejects a table that leaves any required setting
                // out, naming the first missing key.
                BalanceToml.requireKeys(table, KEYS, source);
                for (String key : KEYS) {
                    if (!table.values().containsKey(key)) {
                        throw BalanceToml.error(source, table.line(),
                                "Missing Bonus setting '" + key + "'");
                    }
                }
                String id = string(table, "id", source);
                // IDs must have the form namespace:path with lowercase letters, digits and the
                // listed punctuation. For example, essence_ascendance:speed passes and Speed
                // fails.
                if (!id.matches("[a-z0-9_.-]+:[a-z0-9/._-]+")) {
                    throw BalanceToml.error(source, table.line(),
                            "Invalid Bonus ID '" + id + "'");
                }
                try {
                    Entry entry = new Entry(
                            string(table, "min_tier", source),
                            string(table, "max_tier", source),
                            number(table, "bonus_at_max", source),
                            number(table, "minimum_bonus_at_lowest", source)
                    );
                    // putIfAbsent keeps the first entry for an ID. A second table with the same ID
                    // becomes an error instead of replacing it.
                    if (entries.putIfAbsent(id, entry) != null) {
                        throw new IllegalArgumentException(
                                "Duplicate Bonus ID '" + id + "'");
                    }
                } catch (IllegalArgumentException invalid) {
                    // Errors that already carry a source and line are passed on unchanged. Other
                    // validation messages get the table's line and the Bonus ID prefixed.
                    if (invalid instanceof BalanceConfigException config) throw config;
                    throw BalanceToml.error(source, table.line(),
                            id + ": " + invalid.getMessage());
                }
            } else {
                throw BalanceToml.error(source, table.line(),
                        "Expected [[bonus]] entries");
            }
        }
        return new BonusProgressionConfig(entries);
    }

    /** Materialize the generated controls for every common Bonus if no writable file exists. */
    public static void writeGeneratedDefaults(
            Path configDirectory,
            Map<class_2960, BonusTrackDefinition> tracks) throws IOException {
        Path file = path(configDirectory);
        if (Files.exists(file)) return;
        StringBuilder text = new StringBuilder()
                .append("# Generated Bonus progression defaults. Existing files are never overwritten.\n")
                .append("# Edit these four controls, then explicitly rebuild balance to apply them.\n")
                .append("# Omitted Bonuses are generated automatically. Values use each Bonus's displayed unit.\n")
                .append("# min_tier/max_tier are exact active endpoints; intermediate tiers must each provide a meaningful improvement.\n")
                .append("# bonus_at_max is the exact completion value; minimum_bonus_at_lowest is a lower bound.\n")
                .append("# Authored minimums and native limits still apply. Incompatible edits fail without changing the saved profile.\n")
                .append("schema_version = 1\n");
        // Copying into a TreeMap writes the tracks in key order, so the same tracks always produce
        // the same file text.
        for (BonusTrackDefinition track : new TreeMap<>(tracks).values()) {
            // Unavailable tracks get only a comment line, so they stay automatic when the file is
            // read back.
            if (track.applicability() == BonusTrackDefinition.Applicability.UNAVAILABLE) {
                text.append("\n# ").append(track.statId())
                        .append(" has no generated native state; remains automatic.\n");
                continue;
            }
            Entry generated = generatedEntry(track);
            text.append("\n[[bonus]]\n")
                    .append("# Unit: ").append(track.unit().name().toLowerCase(java.util.Locale.ROOT)).append('\n')
                    .append("id = \"").append(track.statId()).append("\"\n")
                    .append("min_tier = \"").append(track.startTier()).append("\"\n")
                    .append("max_tier = \"").append(track.completionTier()).append("\"\n")
                    .append("bonus_at_max = ").append(track.maximumEffect()).append('\n')
                    .append("minimum_bonus_at_lowest = ")
                    .append(generated.minimumBonusAtLowest()).append('\n');
        }
        Files.createDirectories(file.getParent());
        // The text goes to a temporary file in the same directory first, so the real path only
        // ever holds a complete file.
        Path temporary = Files.createTempFile(file.getParent(), ".bonus-progression-", ".tmp");
        try {
            // createTempFile has already created the file, so it is opened for writing and
            // truncated rather than created.
            Files.writeString(temporary, text, StandardCharsets.UTF_8,
                    StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE);
            try {
                // Without REPLACE_EXISTING, the move fails with FileAlreadyExistsException if the
                // target appeared after the check above.
                Files.move(temporary, file);
            } catch (FileAlreadyExistsException ignored) {
                // Another writer created the file first; keep it.
            }
        } finally {
            // After a successful move nothing remains at the temporary path. After a lost race,
            // this removes the leftover temporary file.
            Files.deleteIfExists(temporary);
        }
    }

    /**
     * parse has already checked that the key is present, so value is not null here. Blank strings
     * are rejected like non-strings.
     */
    private static String string(BalanceToml.Table table, String key, String source) {
        BalanceToml.Value value = table.values().get(key);
        if (value.value() instanceof String text && !text.isBlank()) return text;
        throw BalanceToml.error(source, value.line(),
                key + " must be a nonempty string");
    }

    /**
     * Any numeric TOML value is accepted, integer or float, as long as it is finite, and is
     * widened to double.
     */
    private static double number(BalanceToml.Table table, String key, String source) {
        BalanceToml.Value value = table.values().get(key);
        if (value.value() instanceof Number number
                && Double.isFinite(number.doubleValue())) {
            return number.doubleValue();
        }
        throw BalanceToml.error(source, value.line(),
                key + " must be a finite number");
    }

}
