package com.telvibex.essence_ascendance.item;

import com.telvibex.essence_ascendance.equipment.EquipmentProfileItem;
import com.telvibex.essence_ascendance.equipment.EquipmentProfiles;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;

/** Ascendance drawn and released like a bow; its stats come from the RANGED_WEAPON profile and the stack's tier. */
public final class AscendanceRangedWeaponItem extends BowItem implements EquipmentProfileItem, EmissiveAccentItem {
    public AscendanceRangedWeaponItem(Item.Properties properties) { super(properties); }

    @Override public Identifier equipmentProfileId() { return EquipmentProfiles.RANGED_WEAPON.id(); }
}
