/*
 * Reads the mod's mixin configs and checks each listed mixin source file against them and against
 * the classes on the test classpath. Every config must be required, and each mixin may appear
 * once, on either the common or the client side. A mixin whose target is imported from
 * net.minecraft.client must be on the client side. Unless the mixin is marked @Pseudo, every
 * method, shadow, accessor and @At target that it names must exist by reflection. The check also
 * runs the other way: every @Mixin file in the two mixin packages must be listed, apart from
 * LEFT_OUT.
 */
package com.telvibex.essence_ascendance.mixin;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.invoke.MethodType;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class MixinConfigTest {
	// Left out of the configs: an older twin and two hooks a fuller mixin already makes (named in the README).
	private static final Set<String> LEFT_OUT = Set.of("LatentOreModelBakeryMixin", "PlayerSkillSweepMixin",
			"NativeShieldDurabilityMixin");
	private static final Pattern IMPORT = Pattern.compile("import ([\\w.]+\\.(\\w+));");
	/**
	 * Captures the value of a method attribute, either a braced array or a single quoted string.
	 */
	private static final Pattern METHODS = Pattern.compile("\\bmethod\\s*=\\s*(\\{[^}]*\\}|\"[^\"]*\")");
	private static final Pattern NAMED = Pattern.compile("@(?:Accessor|Invoker)\\(\"(\\w+)\"|@Shadow\\b(?:\\([^)]*\\))?([^;{]*?)\\b(\\w+)\\s*[;(]");
	/**
	 * Matches the start of a method declaration, up to its '('. It is used to find the handler
	 * method that follows an injector annotation.
	 */
	private static final Pattern HANDLER = Pattern.compile("(?m)^\\s*(?:private|public|protected)\\b[^(;]*\\(");
	private static final Pattern AT_TARGET = Pattern.compile("\\btarget\\s*=\\s*\"L([\\w/$]+);([^\"]+)\"");
	private static final Pattern TARGETS = Pattern.compile("@Mixin\\(\\s*(?:(?:value|targets)\\s*=\\s*)?\\{?([\\w.,\\s\"]+?)\\}?\\s*[,)]");

	@Test
	void everyMixinIsListedOnceOnItsSide() throws Exception {
		// The "mixins" array in fabric.mod.json names each config file, relative to
		// src/main/resources.
		JsonObject mod = JsonParser.parseString(Files.readString(Path.of("src/main/resources/fabric.mod.json"))).getAsJsonObject();
		Map<String, String> listed = new HashMap<>();
		List<String> missing = new ArrayList<>();
		for (JsonElement name : mod.getAsJsonArray("mixins")) {
			JsonObject config = JsonParser.parseString(Files.readString(Path.of("src/main/resources", name.getAsString()))).getAsJsonObject();
			assertTrue(config.get("required").getAsBoolean());
			// The config's dotted package is split into path segments under src/main/java, to find
			// each mixin's source.
			Path dir = Path.of("src/main/java", config.get("package").getAsString().split("\\."));
			for (String side : new String[] {"mixins", "client"}) {
				for (JsonElement entry : config.getAsJsonArray(side)) {
					Path file = dir.resolve(entry.getAsString() + ".java");
					// Map.put returns the side stored before, so a file listed twice, whether on
					// both sides or in two configs, fails here.
					assertNull(listed.put(file.toString(), side), file + " listed twice");
					String source = Files.readString(file);
					Matcher targets = TARGETS.matcher(source);
					assertTrue(targets.find(), file + " has no @Mixin");
					// A @Pseudo mixin may target classes that are absent, so its members are not
					// checked.
					if (!source.contains("@Pseudo")) {
						checkMembers(source, targets.group(1), missing);
					}
					for (String target : targets.group(1).split(",")) {
						String simple = target.trim().replace(".class", "");
						// Only targets that the file imports from net.minecraft.client are
						// recognised here. The cheap contains check skips the regex when the file
						// has no such import at all.
						if (source.contains("import net.minecraft.client.") && Pattern.compile("import net\\.minecraft\\.client\\.[\\w.]*\\b" + simple + ";").matcher(source).find()) {
							assertEquals("client", side, file + " targets client-only " + simple);
						}
					}
				}
			}
		}
		// Files.list does not recurse, so only @Mixin files directly in these two packages are
		// required to be listed.
		for (String pkg : new String[] {"mixin", "fabric/mixin"}) {
			try (Stream<Path> files = Files.list(Path.of("src/main/java/com/telvibex/essence_ascendance", pkg))) {
				// The cast turns the stream into an Iterable so it can drive a for-each; the try
				// block closes the directory stream.
				for (Path file : (Iterable<Path>) files::iterator) {
					String simple = file.getFileName().toString().replace(".java", "");
					if (Files.readString(file).contains("@Mixin(") && !LEFT_OUT.contains(simple)) {
						assertTrue(listed.containsKey(file.toString()), file + " is in no config");
					}
				}
			}
		}
		assertEquals(81, listed.size());
		assertEquals(List.of(), missing);
	}

	// Every method, @Shadow, @Accessor/@Invoker and INVOKE/FIELD target the mixin names is a member of the stand-in (with its descriptor if given).
	private static void checkMembers(String source, String mixinTargets, List<String> missing) throws Exception {
		Map<String, String> imports = new HashMap<>();
		for (Matcher m = IMPORT.matcher(source); m.find();) {
			imports.put(m.group(2), m.group(1));
		}
		List<String> names = new ArrayList<>();
		for (Matcher m = METHODS.matcher(source); m.find();) {
			// Looks from the end of the attribute to the next '{', so require = 0 later in the
			// same annotation makes the entry optional.
			if (source.substring(m.end(), source.indexOf('{', m.end())).matches("(?s).*\\brequire\\s*=\\s*0\\b.*")) {
				continue; // optional: may apply to nothing
			}
			String shape = "";
			// Takes the text from the nearest '@' before the method attribute. Its annotation name
			// decides whether a handler shape is built.
			String annotation = source.substring(source.lastIndexOf('@', m.start()));
			// Only @Inject and @WrapMethod handlers get a shape built from their parameters and
			// return type.
			if (annotation.matches("(?s)@(Inject|WrapMethod)\\b.*")) {
				Matcher handler = HANDLER.matcher(source);
				handler.find(m.end());
				// The handler's parameter text runs to the last ')' before its body, with
				// parameter annotations and final removed.
				String params = source.substring(handler.end(), source.lastIndexOf(')', source.indexOf('{', handler.end()))).replaceAll("@\\w+(\\([^)]*\\))?|\\bfinal\\b", "");
				Matcher result = Pattern.compile("(?:CallbackInfoReturnable|Operation)<([\\w.?]+)").matcher(params);
				// For example, CallbackInfoReturnable<java.lang.Integer> gives "Integer", and a
				// lone type variable such as <T> or <?> gives "", which matches any return type.
				// Without either wrapper the return type is void.
				String returned = result.find() ? result.group(1).replaceAll(".*\\.|^[A-Z?]$", "") : "void";
				// Removes the innermost <...> again and again until nothing changes, so nested
				// generics such as Map<K, List<V>> reduce to Map.
				while (!params.equals(params = params.replaceAll("<[^<>]*>", ""))) {
				}
				// Drops the CallbackInfo or Operation parameter and everything after it, then
				// keeps only each simple type followed by a comma. For example, "int x, net.a.Bar
				// b, CallbackInfo ci" becomes "int,Bar,".
				params = params.replaceAll("\\s*,?\\s*(Callback|Operation)(?s).*", "").trim().replaceAll("[\\w.]*?(\\w+(\\[])?)\\s+\\w+\\s*(,|$)\\s*", "$1,");
				// The shape is "#params#return" as a regex. An @Inject with no target parameters
				// accepts any list, and single capital-letter types become \w+ wildcards. The
				// return type accepts both the boxed and the primitive spelling, for example
				// Integer|int.
				shape = "#" + (params.isEmpty() && annotation.startsWith("@Inject") ? ".*" : Pattern.quote(params).replaceAll("(^\\\\Q|,)([A-Z])(?=,)", "$1\\\\E\\\\w+\\\\Q"))
						+ "#" + (returned.isEmpty() ? "\\w+" : "(" + returned + "|" + returned.toLowerCase().replace("integer", "int").replace("character", "char") + ")");
			}
			for (Matcher name = Pattern.compile("\"([^\"]+)\"").matcher(m.group(1)); name.find();) {
				// A name that already carries a '(' descriptor is compared exactly, so it gets no
				// shape.
				names.add(name.group(1) + (name.group(1).contains("(") ? "" : shape));
			}
		}
		for (Matcher m = NAMED.matcher(source); m.find();) {
			// For @Shadow, a leading prefix ending in '$' is stripped, so
			// "essenceAscendance$field" is checked as "field".
			names.add(m.group(1) != null ? m.group(1) : m.group(3).replaceFirst("^\\w+\\$", ""));
		}
		for (String target : mixinTargets.split(",")) {
			String simple = target.trim().replace(".class", "").replace("\"", "");
			// Quoted or unimported targets are used as given. Loading does not initialise the
			// class.
			Class<?> owner = Class.forName(imports.getOrDefault(simple, simple), false, MixinConfigTest.class.getClassLoader());
			names.stream().filter(name -> !has(owner, name)).forEach(name -> missing.add(owner.getSimpleName() + "." + name));
		}
		for (Matcher m = AT_TARGET.matcher(source); m.find();) {
			Class<?> owner = Class.forName(m.group(1).replace('/', '.'), false, MixinConfigTest.class.getClassLoader());
			if (!has(owner, m.group(2))) {
				missing.add(owner.getSimpleName() + "." + m.group(2));
			}
		}
	}

	/**
	 * Splits member at its first '(', ':' or '#'; for example "tick(Z)V" gives the name "tick" and
	 * the descriptor "(Z)V". It builds keys for every declared field ("name:desc"), method (JVM
	 * descriptor and the "#Simple,#Ret" shape) and constructor ("<init>desc"). An empty descriptor
	 * matches any field or method of that name, a '#' descriptor is matched as a regex, and
	 * anything else must match exactly. The search continues through superclasses and interfaces
	 * and stops, with false, at null.
	 */
	private static boolean has(Class<?> type, String member) {
		if (type == null) {
			return false;
		}
		String name = member.split("[(:#]")[0];
		String descriptor = member.substring(name.length());
		List<String> keys = new ArrayList<>();
		Stream.of(type.getDeclaredFields()).forEach(f -> keys.add(f.getName() + ":" + f.getType().descriptorString()));
		Stream.of(type.getDeclaredMethods()).forEach(m -> keys.add(m.getName() + MethodType.methodType(m.getReturnType(), m.getParameterTypes()).descriptorString()));
		Stream.of(type.getDeclaredMethods()).forEach(m -> keys.add(m.getName() + "#" + Stream.of(m.getParameterTypes()).map(p -> p.getSimpleName() + ",").collect(Collectors.joining()) + "#" + m.getReturnType().getSimpleName()));
		Stream.of(type.getDeclaredConstructors()).forEach(c -> keys.add("<init>" + MethodType.methodType(void.class, c.getParameterTypes()).descriptorString()));
		return keys.stream().anyMatch(key -> descriptor.isEmpty() ? key.startsWith(name + "(") || key.startsWith(name + ":")
				: descriptor.startsWith("#") ? key.matches(Pattern.quote(name) + descriptor) : key.equals(member))
				|| has(type.getSuperclass(), member) || Stream.of(type.getInterfaces()).anyMatch(i -> has(i, member));
	}
}
