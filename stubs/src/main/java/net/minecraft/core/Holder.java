// Stand-in for Minecraft's net.minecraft.core.Holder: a reference to a registered value.
package net.minecraft.core;

public interface Holder<T> {
    T value();

    /** A holder bound to its registry key. */
    interface Reference<T> extends Holder<T> {
    }
}
