// Stand-in for Minecraft's net.minecraft.core.Holder: a reference to a registered value.
package net.minecraft.core;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    /** A holder bound to its registry key. */
    interface Reference<T> extends Holder<T> {
    }
    /** Whether the held value is in the tag; the host binds no tags to these holders. */
    default boolean is(TagKey<T> tag) {
        return false;
    }
}
