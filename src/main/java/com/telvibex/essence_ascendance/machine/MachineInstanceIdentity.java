/*
 * Gives a block entity a random UUID tied to its dimension and packed block position, and issues a
 * new one whenever the machine is found somewhere else. get issues ids on the server only.
 * Replacing an existing id sets a flag that consumeInvalidation reports once. load drops a stored
 * id that is incomplete or does not match the block's current place.
 */
package com.telvibex.essence_ascendance.machine;

import com.telvibex.essence_ascendance.data.NbtVersionCompat;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class MachineInstanceIdentity {
	private static final String KEY = "physical_machine";
	private UUID id;
	private Identifier dimension;
	private long position;
	private boolean invalidated;

	/**
	 * Returns null on the client or when no level is set, leaving state unchanged. setChanged
	 * marks the block entity so the new id gets saved.
	 */
	public UUID get(BlockEntity machine) {
		if (machine.getLevel() == null || machine.getLevel().isClientSide()) {
			return null;
		}
		Identifier currentDimension = machine.getLevel().dimension().identifier();
		long currentPosition = machine.getBlockPos().asLong();
		if (id == null || !currentDimension.equals(dimension) || position != currentPosition) {
			if (id != null) {
				invalidated = true;
			}
			id = UUID.randomUUID();
			dimension = currentDimension;
			position = currentPosition;
			machine.setChanged();
		}
		return id;
	}

	/**
	 * Clearing id first means get issues a fresh id without raising the invalidation flag.
	 */
	public void placed(BlockEntity machine) {
		id = null;
		dimension = null;
		position = 0L;
		invalidated = false;
		get(machine);
	}

	/**
	 * Reads and clears the flag, so each invalidation is reported once.
	 */
	public boolean consumeInvalidation() {
		boolean result = invalidated;
		invalidated = false;
		return result;
	}

	/**
	 * Writes nothing until get has issued an id.
	 */
	public void save(CompoundTag root) {
		if (id == null || dimension == null) {
			return;
		}
		CompoundTag value = new CompoundTag();
		NbtVersionCompat.putUUID(value, "id", id);
		value.putString("dimension", dimension.toString());
		value.putLong("position", position);
		root.put(KEY, value);
	}

	public void load(CompoundTag root, BlockEntity machine) {
		CompoundTag value = NbtVersionCompat.getCompound(root, KEY);
		invalidated = false;
		id = NbtVersionCompat.hasUUID(value, "id") ? NbtVersionCompat.getUUID(value, "id") : null;
		dimension = Identifier.tryParse(NbtVersionCompat.getString(value, "dimension"));
		position = NbtVersionCompat.getLong(value, "position");
		// 8 and 4 are the NBT type ids for a string and a long. The position is always checked,
		// but the dimension only once the level is set.
		if (id == null
			|| dimension == null
			|| !NbtVersionCompat.contains(value, "dimension", 8)
			|| NbtVersionCompat.getString(value, "dimension").isBlank()
			|| !NbtVersionCompat.contains(value, "position", 4)
			|| position != machine.getBlockPos().asLong()
			|| (machine.getLevel() != null && !dimension.equals(machine.getLevel().dimension().identifier()))) {
			// A missing record counts as a fresh machine, not an invalidation.
			invalidated = root.get(KEY) != null;
			id = null;
			dimension = null;
			position = 0L;
		}
	}

	public void save(ValueOutput output) {
		CompoundTag root = new CompoundTag();
		save(root);
		if (root.get(KEY) != null) {
			output.store(KEY, CompoundTag.CODEC, NbtVersionCompat.getCompound(root, KEY));
		}
	}

	public void load(ValueInput input, BlockEntity machine) {
		CompoundTag root = new CompoundTag();
		input.read(KEY, CompoundTag.CODEC).ifPresent(value -> root.put(KEY, value));
		load(root, machine);
	}
}
