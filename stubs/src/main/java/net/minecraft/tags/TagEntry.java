// Stand-in for Minecraft's net.minecraft.tags.TagEntry: one entry of a tag file, an element id, required or optional.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;

public record TagEntry(Identifier id, boolean required) {
    public static TagEntry element(Identifier id) {
        return new TagEntry(id, true);
    }

    public static TagEntry optionalElement(Identifier id) {
        return new TagEntry(id, false);
    }

    /** An optional entry prints with a trailing "?". */
    @Override
    public String toString() {
        return required ? id.toString() : id + "?";
    }
}
