/*
 * Converts item stacks to and from compound NBT through the ItemStack codecs, using registry-aware
 * ops built from the supplied lookup so that registry references encode correctly. The optional
 * variants accept empty stacks, while the plain variants do not.
 */
package com.telvibex.essence_ascendance.data;

import com.mojang.serialization.DynamicOps;

import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.item.ItemStack;

public final class ItemStackNbtCompat {
	private ItemStackNbtCompat() {
	}

	public static CompoundTag save(ItemStack stack, HolderLookup.Provider registries) {
		// Throws if encoding fails, and the cast assumes that the codec yields a compound.
		return (CompoundTag) ItemStack.CODEC
				.encodeStart(RegistryOps.create(NbtOps.INSTANCE, registries), stack)
				.getOrThrow();
	}

	public static CompoundTag saveOptional(ItemStack stack, HolderLookup.Provider registries) {
		// The optional codec also encodes an empty stack, so an empty slot can be saved without
		// failing.
		return (CompoundTag) ItemStack.OPTIONAL_CODEC
				.encodeStart(RegistryOps.create(NbtOps.INSTANCE, registries), stack)
				.getOrThrow();
	}

	public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
		// A failed parse is turned into ItemStack.EMPTY instead of throwing.
		return ItemStack.OPTIONAL_CODEC
				.parse(RegistryOps.create(NbtOps.INSTANCE, registries), tag)
				.result()
				.orElse(ItemStack.EMPTY);
	}

	/**
	 * An empty Optional means the tag did not parse as a stack.
	 */
	public static Optional<ItemStack> parse(HolderLookup.Provider registries, CompoundTag tag) {
		return ItemStack.CODEC.parse(RegistryOps.create(NbtOps.INSTANCE, registries), tag).result();
	}
}
