// Stand-in for Minecraft's net.minecraft.util.ExtraCodecs: here only its late-bound id mapper.
package net.minecraft.util;

import java.util.HashMap;
import java.util.Map;

public final class ExtraCodecs {
    private ExtraCodecs() {}

    /** Ids mapped to values, filled in after the codec that reads them was made. */
    public static final class LateBoundIdMapper<I, V> {
        private final Map<I, V> values = new HashMap<>();

        public LateBoundIdMapper<I, V> put(I id, V value) {
            if (values.putIfAbsent(id, value) != null) throw new IllegalArgumentException("Duplicate id " + id);
            return this;
        }
    }
}
