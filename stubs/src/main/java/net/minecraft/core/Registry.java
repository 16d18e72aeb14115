// Stand-in for Minecraft's net.minecraft.core.Registry: holds what is registered, by id, in registration order.
package net.minecraft.core;

import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import java.util.Optional;
import java.util.stream.Collectors;

public class Registry<T> implements Iterable<T>, HolderLookup.RegistryLookup<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> ids = new IdentityHashMap<>();
    private final Map<TagKey<T>, Set<T>> tags = new HashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public static <T, V extends T> V register(Registry<T> registry, Identifier id, V value) {
        if (registry.byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration " + id + " in " + registry.key.identifier());
        }
        registry.byId.put(id, value);
        registry.ids.put(value, id);
        return value;
    }

    public Identifier getKey(T value) {
        return ids.get(value);
    }

    public T getValue(Identifier id) {
        return byId.get(id);
    }

    public boolean containsKey(Identifier id) {
        return byId.containsKey(id);
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().iterator();
    }

    /** The host's tag loading: the tag now holds exactly these values. */
    public void bindTag(TagKey<T> tag, Collection<? extends T> values) {
        tags.put(tag, Set.copyOf(values));
    }

    public boolean isInTag(TagKey<T> tag, T value) {
        return tags.getOrDefault(tag, Set.of()).contains(value);
    }

    public int size() {
        return byId.size();
    }

    /** The tags bound on this registry. */
    public Stream<TagKey<T>> getTagNames() {
        return tags.keySet().stream();
    }

    /** The registered value with its key and the tags bound to it; empty when nothing has the id. */
    public Optional<Holder.Reference<T>> get(Identifier id) {
        T value = byId.get(id);
        if (value == null) return Optional.empty();
        return Optional.of(new Holder.Reference<>(ResourceKey.create(key, id), value, tags.entrySet().stream()
                .filter(entry -> entry.getValue().contains(value)).map(Map.Entry::getKey).collect(Collectors.toSet())));
    }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
        return get(key.identifier());
    }

    /** Every registered value as a reference, in registration order. */
    public Stream<Holder.Reference<T>> listElements() {
        return byId.keySet().stream().map(id -> get(id).orElseThrow());
    }
}
