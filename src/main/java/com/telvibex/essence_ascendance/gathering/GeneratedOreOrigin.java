/*
 * Builds and checks a version-1 NBT tag recording the dimension and packed block position where a
 * generated ore came from. matches needs every field present with the right type and equal to the
 * given values. atAddress returns tags without version 1 unchanged. It keeps a version-1 tag only
 * when the position matches and the dimension is non-blank and equal to the given one, where a
 * null dimension accepts any. Otherwise it returns null.
 */
package com.telvibex.essence_ascendance.gathering;

import com.telvibex.essence_ascendance.data.NbtVersionCompat;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

public final class GeneratedOreOrigin {
    public static final String TAG = "essence_generated_origin";

    private GeneratedOreOrigin() {
    }

    public static CompoundTag created(String dimension, BlockPos position) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("version", 1);
        tag.putString("dimension", dimension);
        tag.putLong("position", position.asLong());
        return tag;
    }

    public static boolean matches(CompoundTag tag, String dimension, BlockPos position) {
        return tag != null
                && NbtVersionCompat.contains(tag, "version", Tag.TAG_INT)
                && NbtVersionCompat.getInt(tag, "version") == 1
                && NbtVersionCompat.contains(tag, "dimension", Tag.TAG_STRING)
                && dimension.equals(NbtVersionCompat.getString(tag, "dimension"))
                && NbtVersionCompat.contains(tag, "position", Tag.TAG_LONG)
                && position.asLong() == NbtVersionCompat.getLong(tag, "position");
    }

    public static CompoundTag atAddress(CompoundTag tag, String dimension, BlockPos position) {
        if (tag == null || !NbtVersionCompat.contains(tag, "version", Tag.TAG_INT)
                || NbtVersionCompat.getInt(tag, "version") != 1) {
            return tag;
        }
        return NbtVersionCompat.contains(tag, "position", Tag.TAG_LONG)
                && position.asLong() == NbtVersionCompat.getLong(tag, "position")
                && NbtVersionCompat.contains(tag, "dimension", Tag.TAG_STRING)
                && !NbtVersionCompat.getString(tag, "dimension").isBlank()
                && (dimension == null || dimension.equals(NbtVersionCompat.getString(tag, "dimension")))
                ? tag : null;
    }
}
