/*
 * Checks that every translation key the mod uses has an entry in the English language file loaded
 * for essence_ascendance. One test scans the built sources with a regex for literal keys passed to
 * the text helpers and adds each essence's full and short names. The other test starts a host and
 * collects the name keys of each registered block and item, plus each audio cue caption. Both
 * tests compare the missing keys against an empty list, so a failure names every missing key at
 * once.
 */
package com.telvibex.essence_ascendance.text;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.telvibex.essence_ascendance.audio.AudioCatalog;
import com.telvibex.essence_ascendance.essence.EssenceRegistry;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.server.Main;
import net.minecraft.world.item.BlockItem;
import org.junit.jupiter.api.Test;

class LangKeysTest {
    /**
     * Group 2 holds the EssenceText helper kind (command, gui or term) and is null for the other
     * calls; group 3 holds the literal key. The key must be followed by a comma or closing
     * parenthesis, so a key built by concatenation, such as "x." + id, is not matched.
     */
    private static final Pattern CALL = Pattern.compile("(EssenceText\\.(command|gui|term)|Component\\.translatable(?:WithFallback)?|Text\\.translated)\\(\"([a-z0-9_.]+)\"\\s*[,)]");

    /** Every literal key passed to EssenceText, Component.translatable or a HUD card's Text.translated by a file in the build, and every essence name. */
    @Test
    void everyKeyTheBuildUsesHasAnEnglishEntry() throws IOException {
        String pom = Files.readString(Path.of("pom.xml"));
        List<Component> used = new ArrayList<>();
        EssenceRegistry.values().forEach(e -> used.addAll(List.of(EssenceText.essence(e), EssenceText.essenceShort(e))));
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            for (Path file : files.filter(f -> f.toString().endsWith(".java")).toList()) {
                // A source listed as an <exclude> in pom.xml is left out of the build, so its keys
                // are skipped; the path is made relative to src/main/java with forward slashes to
                // match how the pom writes it.
                if (pom.contains("<exclude>" + Path.of("src/main/java").relativize(file).toString().replace('\\', '/') + "</exclude>")) continue;
                Matcher call = CALL.matcher(Files.readString(file));
                // String.valueOf turns a null group 2 into "null", which the switch sends to the
                // default case.
                while (call.find()) used.add(switch (String.valueOf(call.group(2))) {
                    case "command" -> EssenceText.command(call.group(3));
                    case "gui" -> EssenceText.gui(call.group(3));
                    case "term" -> EssenceText.term(call.group(3));
                    default -> Component.translatable(call.group(3));
                });
            }
        }
        Language language = Language.loadDefault("essence_ascendance");
        // The cast assumes every collected component is a MutableComponent, whose getKey gives the
        // translation key.
        assertEquals(List.of(), used.stream().map(c -> ((MutableComponent) c).getKey()).filter(k -> !language.has(k)).toList());
    }

    /** The name the game gives each block and item the start registers (a block item is named by its block), and each cue's caption. */
    @Test
    void everyRegisteredBlockAndItemAndEveryCueCaptionHasAnEnglishEntry() throws Exception {
        // Starting the host populates the block and item registries walked below.
        Main.start(false, new PrintStream(OutputStream.nullOutputStream()));
        List<String> keys = new ArrayList<>();
        BuiltInRegistries.BLOCK.forEach(block -> keys.add(name("block", BuiltInRegistries.BLOCK.getKey(block))));
        // A BlockItem takes its block's name, so an item for ns:foo is checked as block.ns.foo
        // rather than item.ns.foo.
        BuiltInRegistries.ITEM.forEach(item -> keys.add(item instanceof BlockItem blockItem
                ? name("block", BuiltInRegistries.BLOCK.getKey(blockItem.getBlock())) : name("item", BuiltInRegistries.ITEM.getKey(item))));
        // A cue whose subtitle is "none" has no caption and is skipped.
        AudioCatalog.get().cues().stream().filter(cue -> !cue.subtitle().equals("none"))
                .forEach(cue -> keys.add(EssenceText.audioSubtitle(cue.subtitle()).getKey()));
        Language language = Language.loadDefault("essence_ascendance");
        // Only keys containing essence_ascendance are checked, so entries for other namespaces
        // cannot fail the test; each missing key is reported once.
        assertEquals(List.of(), keys.stream().filter(k -> k.contains("essence_ascendance") && !language.has(k)).distinct().toList());
    }

    /**
     * Builds a name key of the form kind.namespace.path.
     */
    private static String name(String kind, Identifier id) {
        return kind + "." + id.getNamespace() + "." + id.getPath();
    }
}
