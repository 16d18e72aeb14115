/*
 * Stores a soulbinding as a nested compound under one custom-data key, holding the owner UUID and
 * name. read rebuilds the binding from that compound, and write replaces the compound whole.
 */
package com.telvibex.essence_ascendance.equipment;

import com.telvibex.essence_ascendance.data.NbtVersionCompat;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/** The owner a stack is soulbound to, kept in the stack's custom data. */
public final class SoulboundEquipmentData {
    private static final String TAG = "essence_ascendance_soulbound";

    public record Binding(UUID ownerId, String ownerName) {}

    private SoulboundEquipmentData() {
    }

    public static Optional<Binding> read(ItemStack stack) {
        // A null or empty stack, or one without custom data, reads as an empty compound and
        // therefore as unbound.
        CustomData data = stack == null || stack.isEmpty() ? null : stack.get(DataComponents.CUSTOM_DATA);
        CompoundTag tag = data == null ? new CompoundTag() : data.copyTag().getCompoundOrEmpty(TAG);
        // A binding exists only when an owner UUID is present; a missing name reads as an empty
        // name.
        return NbtVersionCompat.hasUUID(tag, "owner")
                ? Optional.of(new Binding(NbtVersionCompat.getUUID(tag, "owner"), tag.getStringOr("owner_name", "")))
                : Optional.empty();
    }

    static void write(ItemStack stack, Binding binding) {
        // A fresh compound replaces any earlier binding, so no fields from a previous owner
        // survive.
        CompoundTag tag = new CompoundTag();
        NbtVersionCompat.putUUID(tag, "owner", binding.ownerId());
        tag.putString("owner_name", binding.ownerName());
        CustomData.update(DataComponents.CUSTOM_DATA, stack, data -> data.put(TAG, tag));
    }
}
