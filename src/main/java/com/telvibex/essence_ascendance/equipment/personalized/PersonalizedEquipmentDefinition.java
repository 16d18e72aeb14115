/*
 * Holds one player's personalized gift profile, which ties a player UUID, an item id and a tier to
 * a name, two RGB colors, positive perk values and an optional flavor text. The compact
 * constructor validates every field and copies the perk map, so no instance can exist in an
 * invalid state. The shorter constructor only supplies an empty flavor. read parses a
 * schema-version-1 JSON document, turns hex colors into ints through color, builds each profile
 * through the validating constructor, and rejects duplicates before returning an unmodifiable list
 * in file order.
 */
package com.telvibex.essence_ascendance.equipment.personalized;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

public record PersonalizedEquipmentDefinition(
        String id,
        UUID playerId,
        String itemId,
        String tier,
        String name,
        int baseRgb,
        int accentRgb,
        Map<String, Double> perks,
        String flavor) {
    /**
     * Passes an empty flavor, which the compact constructor keeps as an empty string.
     */
    public PersonalizedEquipmentDefinition(
            final String id,
            final UUID playerId,
            final String itemId,
            final String tier,
            final String name,
            final int baseRgb,
            final int accentRgb,
            final Map<String, Double> perks) {
        this(id, playerId, itemId, tier, name, baseRgb, accentRgb, perks, "");
    }

    /**
     * Reassigning flavor and perks here changes the values that the record stores.
     */
    public PersonalizedEquipmentDefinition {
        // Only lowercase letters, digits and underscores are allowed, so "ember_blade" passes
        // while "Ember-Blade" is rejected.
        if (id == null || !id.matches("[a-z0-9_]+")) {
            throw new IllegalArgumentException("Invalid gift ID");
        }
        Objects.requireNonNull(playerId);
        // Requires a namespace:path identifier such as "minecraft:diamond_sword"; uppercase
        // letters or a missing colon are rejected.
        if (itemId == null || !itemId.matches("[a-z0-9_.-]+:[a-z0-9_./-]+")) {
            throw new IllegalArgumentException("Invalid gift item");
        }
        // The tier must match one of these six names exactly, with the same case.
        if (!Set.of("latent", "dormant", "awakened", "resonant", "ascendant", "transcendent")
                .contains(tier)) {
            throw new IllegalArgumentException("Invalid gift tier");
        }
        if (name == null || name.isBlank()) {
            throw new IllegalArgumentException("Gift name is required");
        }
        // A null flavor becomes an empty string, and surrounding whitespace is stripped before the
        // value is stored.
        flavor = flavor == null ? "" : flavor.strip();
        // The alpha byte must be zero, so 0xFF3366 passes and 0x80FF3366 fails; any value produced
        // by color always passes.
        if ((baseRgb & 0xFF000000) != 0 || (accentRgb & 0xFF000000) != 0) {
            throw new IllegalArgumentException("Gift colors must be RGB");
        }
        // Map.copyOf makes the map unmodifiable and independent of the caller's map. It throws on
        // a null map, key or value, so the check below never sees null, and it does not keep the
        // insertion order.
        perks = Map.copyOf(perks);
        perks.forEach((key, value) -> {
            // Zero, negative values, NaN and infinities are rejected, and the error names the
            // offending key.
            if (!Double.isFinite(value) || value <= 0) {
                throw new IllegalArgumentException("Invalid gift perk: " + key);
            }
        });
    }

    /**
     * An absent id returns the fallback, and a present id always yields a finite positive value.
     */
    public double perk(final String id, final double fallback) {
        return this.perks.getOrDefault(id, fallback);
    }

    /**
     * The caller owns the reader and must close it. A missing required member makes its chained
     * accessor throw, so one bad profile aborts the whole load.
     */
    public static List<PersonalizedEquipmentDefinition> read(final Reader reader) {
        final JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
        if (root.get("schema_version").getAsInt() != 1) {
            throw new IllegalArgumentException("Unsupported gift schema");
        }
        final List<PersonalizedEquipmentDefinition> definitions = new ArrayList<>();
        // Tracks ids already seen, for the uniqueness check below.
        final Set<String> ids = new HashSet<>();
        // Keys join player, item and tier with slashes, so a player cannot have two profiles for
        // the same item at the same tier.
        final Set<String> assignments = new HashSet<>();
        for (final JsonElement entry : root.getAsJsonArray("profiles")) {
            final JsonObject json = entry.getAsJsonObject();
            final Map<String, Double> perks = new LinkedHashMap<>();
            json.getAsJsonObject("perks").entrySet()
                    .forEach(e -> perks.put(e.getKey(), e.getValue().getAsDouble()));
            final PersonalizedEquipmentDefinition definition =
                    new PersonalizedEquipmentDefinition(
                            json.get("id").getAsString(),
                            UUID.fromString(json.get("player_uuid").getAsString()),
                            json.get("item").getAsString(),
                            json.get("tier").getAsString(),
                            json.get("name").getAsString(),
                            color(json.get("base_color").getAsString()),
                            color(json.get("accent_color").getAsString()),
                            perks,
                            json.has("flavor") && !json.get("flavor").isJsonNull()
                                    ? json.get("flavor").getAsString()
                                    : "");
            // A repeated id short-circuits before the assignment key is checked; in both cases the
            // message names the id.
            if (!ids.add(definition.id())
                    || !assignments.add(definition.playerId() + "/" + definition.itemId() + "/"
                            + definition.tier())) {
                throw new IllegalArgumentException(
                        "Duplicate gift definition: " + definition.id());
            }
            definitions.add(definition);
        }
        return List.copyOf(definitions);
    }

    /**
     * Accepts "#" plus exactly six hex digits in either case, so "#1A2b3C" yields 0x1A2B3C =
     * 1715004. Short forms like "#abc" and eight-digit forms are rejected.
     */
    private static int color(final String value) {
        if (!value.matches("#[0-9a-fA-F]{6}")) {
            throw new IllegalArgumentException("Invalid gift color");
        }
        return Integer.parseInt(value.substring(1), 16);
    }
}
