// Stand-in for Minecraft's net.minecraft.world.level.storage.ValueInput: where a block entity reads its saved values, each through a codec.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;

public interface ValueInput {
    <T> Optional<T> read(String key, Codec<T> codec);

    HolderLookup.Provider lookup();

    interface TypedInputList<T> {
    }

    /** Host: an input reading from the tag; a value its codec cannot read is absent. */
    static ValueInput of(CompoundTag tag, HolderLookup.Provider registries) {
        return new ValueInput() {
            @Override
            public <T> Optional<T> read(String key, Codec<T> codec) {
                return Optional.ofNullable(tag.get(key)).flatMap(value -> codec.parse(NbtOps.INSTANCE, value).result());
            }

            @Override
            public HolderLookup.Provider lookup() {
                return registries;
            }
        };
    }
}
