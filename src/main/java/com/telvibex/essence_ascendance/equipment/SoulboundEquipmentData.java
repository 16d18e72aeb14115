package com.telvibex.essence_ascendance.equipment;

import com.telvibex.essence_ascendance.data.NbtVersionCompat;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/** The soulbinding an equipment stack carries: the player it is bound to. */
public final class SoulboundEquipmentData {
    private SoulboundEquipmentData() {}

    public record Binding(UUID ownerId) {}

    public static Optional<Binding> read(ItemStack stack) {
        var tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return NbtVersionCompat.hasUUID(tag, "soulbound_owner")
                ? Optional.of(new Binding(NbtVersionCompat.getUUID(tag, "soulbound_owner"))) : Optional.empty();
    }
}
