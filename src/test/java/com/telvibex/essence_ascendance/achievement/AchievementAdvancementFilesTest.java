package com.telvibex.essence_ascendance.achievement;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class AchievementAdvancementFilesTest {
	/**
	 * The awarded ids come from the code: AchievementPresentation's selected set (rod and tier ids
	 * are computed, so only that set names them) plus every literal id a rule or the service awards.
	 */
	@Test
	void everyAwardedIdHasAnAdvancementWithTheCriterionTheCodeGrants() throws Exception {
		Path code = Path.of("src/main/java/com/telvibex/essence_ascendance/achievement");
		Set<Integer> ids = new TreeSet<>();
		Matcher selected = Pattern.compile("Set\\.of\\(([\\d,\\s]+)\\)")
				.matcher(Files.readString(code.resolve("AchievementPresentation.java")));
		assertTrue(selected.find());
		for (String id : selected.group(1).split("[,\\s]+")) if (!id.isEmpty()) ids.add(Integer.parseInt(id));
		Pattern literal = Pattern.compile("award(?:\\.accept\\(|\\(player, )(\\d+)\\)|int\\[] ids = \\{([\\d, ]+)}");
		try (var files = Files.list(code)) {
			for (Path file : files.toList()) {
				Matcher m = literal.matcher(Files.readString(file));
				while (m.find()) for (String id : (m.group(1) != null ? m.group(1) : m.group(2)).split(",\\s*")) ids.add(Integer.parseInt(id));
			}
		}
		assertTrue(ids.size() >= 69 && ids.contains(22), ids.toString());
		for (int id : ids) {
			String name = String.format("a%03d", id);
			InputStream in = getClass().getResourceAsStream("/data/essence_ascendance/advancement/achievements/" + name + ".json");
			assertNotNull(in, name);
			JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
			JsonObject display = json.getAsJsonObject("display");
			String key = "advancements.essence_ascendance." + name;
			assertEquals(key + ".title", display.getAsJsonObject("title").get("translate").getAsString());
			assertEquals(key + ".description", display.getAsJsonObject("description").get("translate").getAsString());
			assertTrue(display.getAsJsonObject("icon").get("id").getAsString().startsWith("minecraft:"), name);
			// AchievementService grants the root through "dissolved" and every other id through "achieved".
			String criterion = id == 22 ? "dissolved" : "achieved";
			assertEquals(Set.of(criterion), json.getAsJsonObject("criteria").keySet(), name);
			assertEquals("minecraft:impossible", json.getAsJsonObject("criteria").getAsJsonObject(criterion).get("trigger").getAsString());
			// The tab root has no parent; the others hang under it, so the presentation's ancestor walk reaches it.
			if (id == 22) assertTrue(!json.has("parent") && display.has("background"));
			else assertEquals("essence_ascendance:achievements/a022", json.get("parent").getAsString(), name);
		}
	}
}
