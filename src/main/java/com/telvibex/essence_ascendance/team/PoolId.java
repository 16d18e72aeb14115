/*
 * Identifies a pool by authority, kind and UUID, and rejects any null part. It converts to and
 * from an NBT compound that stores both enums by name.
 */
package com.telvibex.essence_ascendance.team;

import com.telvibex.essence_ascendance.data.NbtVersionCompat;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

public record PoolId(MembershipAuthority authority, Kind kind, UUID id) {
    public enum Kind { SOLO, TEAM }

    public PoolId {
        Objects.requireNonNull(authority); Objects.requireNonNull(kind); Objects.requireNonNull(id);
    }

    /**
     * Uses the NATIVE authority with a random UUID, so each call yields a distinct identity.
     */
    public static PoolId newNative(Kind kind) { return new PoolId(MembershipAuthority.NATIVE, kind, UUID.randomUUID()); }

    public CompoundTag save() {
        var tag = new CompoundTag();
        tag.putString("authority", authority.name());
        tag.putString("kind", kind.name());
        NbtVersionCompat.putUUID(tag, "id", id);
        return tag;
    }

    public static PoolId load(CompoundTag tag) {
        if (!NbtVersionCompat.contains(tag, "authority", Tag.TAG_STRING) || !NbtVersionCompat.contains(tag, "kind", Tag.TAG_STRING) || !NbtVersionCompat.hasUUID(tag, "id")) {
            throw new IllegalStateException("Incomplete saved pool identity");
        }
        // Enums are read by name, so renaming an authority or Kind constant makes valueOf throw
        // IllegalArgumentException for existing saves.
        return new PoolId(MembershipAuthority.valueOf(tag.getStringOr("authority", "")), Kind.valueOf(tag.getStringOr("kind", "")), NbtVersionCompat.getUUID(tag, "id"));
    }
}
