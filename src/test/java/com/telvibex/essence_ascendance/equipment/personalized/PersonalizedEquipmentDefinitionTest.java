/*
 * Tests how personalized profiles load from JSON. read parses a document holding schema_version
 * and a profiles array and returns one definition per profile. If any profile is invalid it throws
 * IllegalArgumentException, so the whole load fails. The profile helper fixes the player, item,
 * name and accent colour, and varies the id, tier, base colour and reach perk.
 */
package com.telvibex.essence_ascendance.equipment.personalized;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.util.List;
import org.junit.jupiter.api.Test;

class PersonalizedEquipmentDefinitionTest {
	private static final String PLAYER = "00000000-0000-0000-0000-00000000000a";

	private static String profile(String id, String tier, String color, double perk) {
		return "{\"id\":\"" + id + "\",\"player_uuid\":\"" + PLAYER + "\",\"item\":\"essence_ascendance:glaive\",\"tier\":\"" + tier
				+ "\",\"name\":\"Gift\",\"base_color\":\"" + color + "\",\"accent_color\":\"#000000\",\"perks\":{\"reach\":" + perk
				+ "},\"flavor\":\"  warm  \"}";
	}

	private static List<PersonalizedEquipmentDefinition> read(int schema, String... profiles) {
		return PersonalizedEquipmentDefinition.read(new StringReader(
				"{\"schema_version\":" + schema + ",\"profiles\":[" + String.join(",", profiles) + "]}"));
	}

	private static void bad(org.junit.jupiter.api.function.Executable load) {
		assertThrows(IllegalArgumentException.class, load);
	}

	@Test
	void readsAProfile() {
		// The base colour is parsed case-insensitively, so #1a2B3c gives 0x1A2B3C. The flavor text
		// is trimmed. perk returns the stored value, or the given fallback when the perk is
		// absent.
		PersonalizedEquipmentDefinition gift = read(1, profile("gift_one", "awakened", "#1a2B3c", 0.5)).getFirst();
		assertEquals(0x1A2B3C, gift.baseRgb());
		assertEquals("warm", gift.flavor());
		assertEquals(0.5, gift.perk("reach", 9));
		assertEquals(9, gift.perk("speed", 9));
	}

	@Test
	void oneProfilePerPlayerItemAndTier() {
		// Two ids for the same player, item and tier are rejected, and so is one id reused across
		// two tiers. Distinct ids in distinct tiers both load.
		bad(() -> read(1, profile("a", "latent", "#000000", 1), profile("b", "latent", "#000000", 1)));
		bad(() -> read(1, profile("a", "latent", "#000000", 1), profile("a", "dormant", "#000000", 1)));
		assertEquals(2, read(1, profile("a", "latent", "#000000", 1), profile("b", "dormant", "#000000", 1)).size());
	}

	@Test
	void malformedProfileFailsTheLoad() {
		// A three-digit colour, an unknown tier, an uppercase id, a zero perk and schema version 2
		// each fail the load.
		bad(() -> read(1, profile("a", "latent", "#abc", 1)));
		bad(() -> read(1, profile("a", "legendary", "#000000", 1)));
		bad(() -> read(1, profile("A", "latent", "#000000", 1)));
		bad(() -> read(1, profile("a", "latent", "#000000", 0)));
		bad(() -> read(2, profile("a", "latent", "#000000", 1)));
	}
}
