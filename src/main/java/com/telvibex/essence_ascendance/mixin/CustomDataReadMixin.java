/*
 * Gives CustomData a way to decode its wrapped NBT compound with any MapDecoder, through the
 * CustomDataReader.Access interface this mixin adds to the class.
 */
package com.telvibex.essence_ascendance.mixin;

import com.telvibex.essence_ascendance.data.CustomDataReader;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapDecoder;
import com.mojang.serialization.MapLike;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.component.CustomData;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(CustomData.class)
abstract class CustomDataReadMixin implements CustomDataReader.Access {
	@Shadow
	@Final
	private CompoundTag tag;

	@Override
	public final <T> DataResult<T> essenceAscendance$readCustomData(MapDecoder<T> codec) {
		// getOrThrow throws if the tag cannot be read as a map. Decoding problems come back as an
		// error inside the returned DataResult instead of being thrown.
		MapLike<Tag> compound = NbtOps.INSTANCE.getMap(tag).getOrThrow();
		return codec.decode(NbtOps.INSTANCE, compound);
	}
}
