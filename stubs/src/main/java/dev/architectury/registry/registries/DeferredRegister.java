// Stand-in for Architectury's dev.architectury.registry.registries.DeferredRegister: collects entries, registers them in order on register().
package dev.architectury.registry.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class DeferredRegister<T> {
    private final String modId;
    private final Registry<T> registry;
    private final Map<Identifier, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean registered;

    @SuppressWarnings("unchecked")
    private DeferredRegister(String modId, ResourceKey<Registry<T>> key) {
        this.modId = modId;
        // The registry is looked up here, so an unknown key fails at create(); Architectury
        // resolves it lazily through its registrar instead.
        this.registry = (Registry<T>) BuiltInRegistries.REGISTRY.getValue(key.identifier());
        if (registry == null) throw new IllegalArgumentException("Unknown registry " + key.identifier());
    }

    public static <T> DeferredRegister<T> create(String modId, ResourceKey<Registry<T>> key) {
        return new DeferredRegister<>(modId, key);
    }

    public <R extends T> RegistrySupplier<R> register(String path, Supplier<? extends R> supplier) {
        Identifier id = Identifier.fromNamespaceAndPath(modId, path);
        entries.put(id, supplier);
        // An entry added after register() is registered at once.
        if (registered) Registry.register(registry, id, supplier.get());
        return new RegistrySupplier<>(registry, id);
    }

    public void register() {
        if (registered) throw new IllegalStateException("Already registered: " + registry.key().identifier());
        registered = true;
        entries.forEach((id, supplier) -> Registry.register(registry, id, supplier.get()));
    }

    public <R extends T> RegistrySupplier<R> register(Identifier id, Supplier<? extends R> supplier) {
        entries.put(id, supplier);
        if (registered) Registry.register(registry, id, supplier.get());
        return new RegistrySupplier<>(registry, id);
    }
}
