// Stand-in for Minecraft's net.minecraft.world.level.storage.ValueOutput: where a block entity writes its saved values, each through a codec.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

public interface ValueOutput {
    <T> void store(String key, Codec<T> codec, T value);
}
