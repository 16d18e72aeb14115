// Stand-in for Minecraft's net.minecraft.tags.TagLoader: loads the tag files of one registry's tag directory.
package net.minecraft.tags;

import java.util.List;
import java.util.Map;
import net.minecraft.resources.Identifier;

public class TagLoader<T> {
    private final String directory;

    public TagLoader(String directory) {
        this.directory = directory;
    }

    public record EntryWithSource(TagEntry entry, String source) {}

    public Map<Identifier, List<T>> build(Map<Identifier, List<EntryWithSource>> entries) {
        return Map.of();
    }
}
