// Stand-in for Architectury's dev.architectury.registry.registries.RegistrySupplier: resolves a deferred entry once it is registered.
package dev.architectury.registry.registries;

import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;

public final class RegistrySupplier<T> implements Supplier<T> {
    private final Registry<? super T> registry;
    private final Identifier id;

    RegistrySupplier(Registry<? super T> registry, Identifier id) {
        this.registry = registry;
        this.id = id;
    }

    public Identifier getId() {
        return id;
    }

    public boolean isPresent() {
        return registry.containsKey(id);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        if (!isPresent()) throw new NullPointerException("Registry object not present: " + id);
        return (T) registry.getValue(id);
    }
}
