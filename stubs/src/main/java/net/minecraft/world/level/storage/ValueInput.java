// Stand-in for Minecraft's net.minecraft.world.level.storage.ValueInput: where a block entity reads its saved values, each through a codec.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import java.util.Optional;

public interface ValueInput {
    <T> Optional<T> read(String key, Codec<T> codec);

    interface TypedInputList<T> {
    }
}
