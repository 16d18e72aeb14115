package com.telvibex.essence_ascendance.mixin;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class MixinConfigTest {
	// Left out of the configs: an older twin and two hooks a fuller mixin already makes (named in the README).
	private static final Set<String> LEFT_OUT = Set.of("LatentOreModelBakeryMixin", "PlayerSkillSweepMixin",
			"NativeShieldDurabilityMixin");
	private static final Pattern TARGETS = Pattern.compile("@Mixin\\(\\s*(?:(?:value|targets)\\s*=\\s*)?\\{?([\\w.,\\s\"]+?)\\}?\\s*[,)]");

	@Test
	void everyMixinIsListedOnceOnItsSide() throws Exception {
		JsonObject mod = JsonParser.parseString(Files.readString(Path.of("src/main/resources/fabric.mod.json"))).getAsJsonObject();
		Map<String, String> listed = new HashMap<>();
		for (JsonElement name : mod.getAsJsonArray("mixins")) {
			JsonObject config = JsonParser.parseString(Files.readString(Path.of("src/main/resources", name.getAsString()))).getAsJsonObject();
			assertTrue(config.get("required").getAsBoolean());
			Path dir = Path.of("src/main/java", config.get("package").getAsString().split("\\."));
			for (String side : new String[] {"mixins", "client"}) {
				for (JsonElement entry : config.getAsJsonArray(side)) {
					Path file = dir.resolve(entry.getAsString() + ".java");
					assertNull(listed.put(file.toString(), side), file + " listed twice");
					String source = Files.readString(file);
					Matcher targets = TARGETS.matcher(source);
					assertTrue(targets.find(), file + " has no @Mixin");
					for (String target : targets.group(1).split(",")) {
						String simple = target.trim().replace(".class", "");
						if (source.contains("import net.minecraft.client.") && Pattern.compile("import net\\.minecraft\\.client\\.[\\w.]*\\b" + simple + ";").matcher(source).find()) {
							assertEquals("client", side, file + " targets client-only " + simple);
						}
					}
				}
			}
		}
		for (String pkg : new String[] {"mixin", "fabric/mixin"}) {
			try (Stream<Path> files = Files.list(Path.of("src/main/java/com/telvibex/essence_ascendance", pkg))) {
				for (Path file : (Iterable<Path>) files::iterator) {
					String simple = file.getFileName().toString().replace(".java", "");
					if (Files.readString(file).contains("@Mixin(") && !LEFT_OUT.contains(simple)) {
						assertTrue(listed.containsKey(file.toString()), file + " is in no config");
					}
				}
			}
		}
		assertEquals(76, listed.size());
	}
}
