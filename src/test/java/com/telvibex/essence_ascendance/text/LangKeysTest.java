package com.telvibex.essence_ascendance.text;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.telvibex.essence_ascendance.essence.EssenceRegistry;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import org.junit.jupiter.api.Test;

class LangKeysTest {
    private static final Pattern CALL = Pattern.compile("(EssenceText\\.(command|gui|term)|Component\\.translatable(?:WithFallback)?)\\(\"([a-z0-9_.]+)\"\\s*[,)]");

    /** Every literal key passed to EssenceText or Component.translatable by a file in the build, and every essence name. */
    @Test
    void everyKeyTheBuildUsesHasAnEnglishEntry() throws IOException {
        String pom = Files.readString(Path.of("pom.xml"));
        List<Component> used = new ArrayList<>();
        EssenceRegistry.values().forEach(e -> used.addAll(List.of(EssenceText.essence(e), EssenceText.essenceShort(e))));
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            for (Path file : files.filter(f -> f.toString().endsWith(".java")).toList()) {
                if (pom.contains("<exclude>" + Path.of("src/main/java").relativize(file).toString().replace('\\', '/') + "</exclude>")) continue;
                Matcher call = CALL.matcher(Files.readString(file));
                while (call.find()) used.add(switch (String.valueOf(call.group(2))) {
                    case "command" -> EssenceText.command(call.group(3));
                    case "gui" -> EssenceText.gui(call.group(3));
                    case "term" -> EssenceText.term(call.group(3));
                    default -> Component.translatable(call.group(3));
                });
            }
        }
        Language language = Language.loadDefault("essence_ascendance");
        assertEquals(List.of(), used.stream().map(c -> ((MutableComponent) c).getKey()).filter(k -> !language.has(k)).toList());
    }
}
