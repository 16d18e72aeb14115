// Stand-in for Minecraft's net.minecraft.world.level.storage.ValueOutput: where a block entity writes its saved values, each through a codec.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;

public interface ValueOutput {
    <T> void store(String key, Codec<T> codec, T value);

    /** Host: an output writing into the tag. */
    static ValueOutput of(CompoundTag tag) {
        return new ValueOutput() {
            @Override
            public <T> void store(String key, Codec<T> codec, T value) {
                tag.put(key, (Tag) codec.encodeStart(NbtOps.INSTANCE, value).getOrThrow());
            }
        };
    }
}
