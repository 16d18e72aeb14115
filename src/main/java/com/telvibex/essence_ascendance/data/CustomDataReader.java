/*
 * Decodes a map-shaped value from an item's custom data, letting an Access implementation decode
 * it directly, or else copying the tag and decoding it through NbtOps.
 */
package com.telvibex.essence_ascendance.data;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapDecoder;

import net.minecraft.nbt.NbtOps;
import net.minecraft.world.item.component.CustomData;

public final class CustomDataReader {
	private CustomDataReader() {}

	public static <T> DataResult<T> read(CustomData data, MapDecoder<T> decoder) {
		if (data instanceof Access access) return access.essenceAscendance$readCustomData(decoder);
		// getOrThrow throws if the copied tag cannot be read as a map.
		return decoder.decode(NbtOps.INSTANCE, NbtOps.INSTANCE.getMap(data.copyTag()).getOrThrow());
	}

	public interface Access {
		<T> DataResult<T> essenceAscendance$readCustomData(MapDecoder<T> decoder);
	}
}
