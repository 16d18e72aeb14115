/*
 * Holds the assignment of each skill to its required powered tier. The assignments start from a
 * TOML resource bundled on the classpath and are overlaid by an editable copy in the config
 * directory. The bundled text is parsed once during class initialization, and its skills become
 * the only IDs an edited file may name. read first scaffolds the editable file from that text if
 * it is absent, then parses it on top of the bundled tiers. requiredTiers turns the merged map
 * into identifiers and checks it through the skill balance runtime.
 */
package com.telvibex.essence_ascendance.balance.config;

import com.telvibex.essence_ascendance.skill.balance.SkillBalanceRuntime;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.resources.Identifier;

/** The authored skill-to-tier assignment. Default rows are scaffolded for configuration. */
public final class SkillLayoutConfig {
    private static final String DEFAULT_TEXT = defaultText();
    /**
     * DEFAULT_TEXT must be set before this line runs. While entries parses it, AUTHORED is still
     * null, which turns off the known-skill check for the bundled file.
     */
    private static final Map<String, String> AUTHORED = entries(DEFAULT_TEXT, "bundled skill_layout.toml");

    private final Map<String, String> tiers;
    private final String source;

    private SkillLayoutConfig(Map<String, String> tiers, String source) {
        this.tiers = Collections.unmodifiableMap(new TreeMap<>(tiers));
        this.source = source;
    }

    /** The authored default, without creating a config file. */
    public static SkillLayoutConfig defaults() {
        return new SkillLayoutConfig(AUTHORED, "authored skill layout");
    }

    public static Path path(Path configDirectory) {
        return configDirectory.resolve("essence_ascendance/skill_layout.toml");
    }

    /** Create the canonical editable scaffold without overwriting any existing file. */
    public static void scaffold(Path configDirectory) throws IOException {
        Path file = path(configDirectory);
        if (Files.exists(file)) return;
        Files.createDirectories(file.getParent());
        try {
            // CREATE_NEW makes the write fail instead of overwriting if the file appears between
            // the exists check and this call.
            Files.writeString(file, DEFAULT_TEXT, StandardCharsets.UTF_8, StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE);
        } catch (FileAlreadyExistsException ignored) {
            // Another process created the file first; reading validates it as usual.
        }
    }

    /** Read and exact-validate the editable layout, creating only the scaffold when absent. */
    public static SkillLayoutConfig read(Path configDirectory) throws IOException {
        // Unlike a plain read, this writes the scaffold when the file is missing, so the size
        // check below always finds a file.
        scaffold(configDirectory);
        Path file = path(configDirectory);
        if (Files.size(file) > 4000000L) throw new IOException(file + ": TOML exceeds 4 MB");
        return parse(Files.readString(file, StandardCharsets.UTF_8), file.toString());
    }

    public static SkillLayoutConfig parse(String text, String source) {
        // Skills missing from the file keep their authored tier.
        Map<String, String> result = new TreeMap<>(AUTHORED);
        result.putAll(entries(text, source));
        return new SkillLayoutConfig(result, source);
    }

    /** The required tier of each skill, checked by the skill balance runtime. */
    public Map<Identifier, Identifier> requiredTiers() {
        TreeMap<Identifier, Identifier> result = new TreeMap<>();
        tiers.forEach((skill, tier) -> result.put(Identifier.parse(skill), Identifier.parse(tier)));
        try {
            return SkillBalanceRuntime.withRequiredTiers(result, () -> Collections.unmodifiableMap(result));
        } catch (IllegalArgumentException invalid) {
            throw new BalanceConfigException(source, 0, invalid.getMessage());
        }
    }

    private static Map<String, String> entries(String text, String source) {
        TreeMap<String, String> result = new TreeMap<>();
        for (BalanceToml.Table table : BalanceToml.parse(text, source)) {
            // Any array table is rejected, and so is any named table other than [skills].
            if (table.array() || !table.name().isEmpty() && !table.name().equals("skills")) {
                throw BalanceToml.error(source, table.line(), "Unknown skill layout table '" + table.name() + "'");
            }
            if (table.name().isEmpty()) {
                BalanceToml.requireKeys(table, Set.of("schema_version"), source);
                BalanceToml.Value version = table.values().get("schema_version");
                if (version != null && (!(version.value() instanceof Long number) || number != 1L)) throw BalanceToml.error(source, version.line(), "schema_version must be the integer 1");
                continue;
            }
            for (Map.Entry<String, BalanceToml.Value> entry : table.values().entrySet()) {
                String id = entry.getKey();
                BalanceToml.Value value = entry.getValue();
                // AUTHORED is still null while the bundled defaults themselves are parsed.
                if (!id.matches("[a-z0-9_.-]+:[a-z0-9/._-]+") || AUTHORED != null && !AUTHORED.containsKey(id)) {
                    throw BalanceToml.error(source, value.line(), "Unknown skill ID '" + id + "'");
                }
                // The tier must be one of the five powered tier IDs, written exactly.
                if (!(value.value() instanceof String tier)
                        || !Set.of(
                        "essence_ascendance:dormant",
                        "essence_ascendance:awakened",
                        "essence_ascendance:resonant",
                        "essence_ascendance:ascendant",
                        "essence_ascendance:transcendent"
                ).contains(tier)) {
                    throw BalanceToml.error(source, value.line(), "Skill '" + id + "' must name a powered Ascendance tier");
                }
                result.put(id, tier);
            }
        }
        return Collections.unmodifiableMap(result);
    }

    private static String defaultText() {
        try (InputStream input = SkillLayoutConfig.class.getResourceAsStream("/balance/skill_layout.toml")) {
            // A missing or unreadable resource throws during class initialization, so the class
            // cannot be used at all.
            if (input == null) throw new IllegalStateException("Missing bundled skill_layout.toml");
            return new String(input.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException failure) {
            throw new IllegalStateException("Cannot read bundled skill_layout.toml", failure);
        }
    }

    /**
     * Equality and hashing use only the tier map, so layouts read from different sources compare
     * equal when their tiers match.
     */
    @Override public boolean equals(Object other) {
        return other instanceof SkillLayoutConfig layout && tiers.equals(layout.tiers);
    }

    @Override public int hashCode() { return tiers.hashCode(); }

    @Override public String toString() { return "SkillLayoutConfig" + tiers; }
}
