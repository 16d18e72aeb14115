// Stand-in for Minecraft's net.minecraft.nbt.ListTag: an ordered list of tags.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> entries = new ArrayList<>();

    @Override
    public Tag get(int index) {
        return entries.get(index);
    }

    @Override
    public int size() {
        return entries.size();
    }

    @Override
    public Tag set(int index, Tag tag) {
        return entries.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        entries.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        return entries.remove(index);
    }

    /**
     * A negative index throws IndexOutOfBoundsException here and in getString, where Minecraft's
     * ListTag gives an empty Optional.
     */
    public Optional<CompoundTag> getCompound(int index) {
        return index < entries.size() && entries.get(index) instanceof CompoundTag c ? Optional.of(c) : Optional.empty();
    }

    public CompoundTag getCompoundOrEmpty(int index) {
        return getCompound(index).orElseGet(CompoundTag::new);
    }

    public Optional<String> getString(int index) {
        return index < entries.size() ? entries.get(index).asString() : Optional.empty();
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag tag : entries) {
            copy.add(tag.copy());
        }
        return copy;
    }
}
