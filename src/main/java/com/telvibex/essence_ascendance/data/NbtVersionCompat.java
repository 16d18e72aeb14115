/*
 * Reads NBT values with fallbacks instead of failures: a missing or wrong-typed entry gives an
 * empty list, compound, string or array, zero, or false. It also checks tag types, counting
 * ANY_NUMERIC as a match for every numeric tag. UUIDs are stored as four-int arrays, and getUUID
 * throws when that shape is absent.
 */
package com.telvibex.essence_ascendance.data;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public final class NbtVersionCompat {
	/**
	 * Pseudo type code that matches any numeric tag, from byte through double.
	 */
	private static final int ANY_NUMERIC = 99;

	private NbtVersionCompat() {
	}

	public static boolean contains(CompoundTag tag, String key, int type) {
		Tag value = tag.get(key);
		// The value must exist, and either its id equals the type or the type is ANY_NUMERIC and
		// the id lies in the numeric range.
		return value != null && (value.getId() == type || type == ANY_NUMERIC && value.getId() >= Tag.TAG_BYTE && value.getId() <= Tag.TAG_DOUBLE);
	}

	public static ListTag getList(CompoundTag tag, String key, int elementType) {
		Tag value = tag.get(key);
		if (value instanceof ListTag list) {
			// If any element has a different type, a fresh list is returned; it is detached from
			// the compound, so adding to it does not change the tag.
			return listHasElementType(list, elementType) ? list : new ListTag();
		}
		return new ListTag();
	}

	public static CompoundTag getCompound(CompoundTag tag, String key) {
		return tag.getCompoundOrEmpty(key);
	}

	public static String getString(CompoundTag tag, String key) {
		return tag.getStringOr(key, "");
	}

	public static int getInt(CompoundTag tag, String key) {
		return tag.getIntOr(key, 0);
	}

	public static long getLong(CompoundTag tag, String key) {
		return tag.getLongOr(key, 0L);
	}

	public static boolean getBoolean(CompoundTag tag, String key) {
		return tag.getBooleanOr(key, false);
	}

	public static long[] getLongArray(CompoundTag tag, String key) {
		return tag.getLongArray(key).orElseGet(() -> new long[0]);
	}

	/**
	 * An empty list passes for any type, so getList returns an empty stored list as it is.
	 */
	public static boolean listHasElementType(ListTag list, int type) {
		for (Tag entry : list) {
			if (entry.getId() != type) {
				return false;
			}
		}
		return true;
	}

	public static void putUUID(CompoundTag tag, String key, UUID value) {
		tag.put(key, new IntArrayTag(UUIDUtil.uuidToIntArray(value)));
	}

	public static boolean hasUUID(CompoundTag tag, String key) {
		Tag value = tag.get(key);
		// Only an int array of exactly four ints counts as a UUID.
		return value instanceof IntArrayTag array && array.getAsIntArray().length == 4;
	}

	public static UUID getUUID(CompoundTag tag, String key) {
		// Throws IllegalArgumentException when the key is missing or holds no four-int array.
		if (!hasUUID(tag, key)) {
			throw new IllegalArgumentException("Invalid UUID at " + key);
		}
		return UUIDUtil.uuidFromIntArray(((IntArrayTag) tag.get(key)).getAsIntArray());
	}
}
