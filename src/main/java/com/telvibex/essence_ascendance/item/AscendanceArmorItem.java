/*
 * An armor item that remembers its slot and reports the shared ARMOR equipment profile.
 */
package com.telvibex.essence_ascendance.item;

import com.telvibex.essence_ascendance.equipment.EquipmentProfileItem;
import com.telvibex.essence_ascendance.equipment.EquipmentProfiles;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;

/** An ascendance armor piece; it counts only when worn in its own slot. */
public final class AscendanceArmorItem extends Item implements EquipmentProfileItem, EmissiveAccentItem {
    /**
     * The same slot that AscendanceEquipmentContent.armor passes to the Equippable component.
     */
    private final EquipmentSlot slot;

    public AscendanceArmorItem(EquipmentSlot slot, Item.Properties properties) {
        super(properties);
        this.slot = slot;
    }

    public EquipmentSlot ascendanceSlot() { return slot; }

    /**
     * All four armor pieces share this profile; only the slot tells them apart.
     */
    @Override public Identifier equipmentProfileId() { return EquipmentProfiles.ARMOR.id(); }
}
