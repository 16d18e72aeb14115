// Stand-in for Minecraft's net.minecraft.core.HolderSet: a set of holders, iterated in order; membership by held value.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

public final class HolderSet<T> implements Iterable<Holder<T>> {
    private final List<Holder<T>> contents;

    private HolderSet(List<Holder<T>> contents) {
        this.contents = List.copyOf(contents);
    }

    public static <T> HolderSet<T> direct(List<Holder<T>> contents) {
        return new HolderSet<>(contents);
    }

    public boolean contains(Holder<T> holder) {
        return contents.stream().anyMatch(member -> member.value() == holder.value());
    }

    @Override
    public Iterator<Holder<T>> iterator() {
        return contents.iterator();
    }
}
