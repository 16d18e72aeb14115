package com.telvibex.essence_ascendance.item;

import com.telvibex.essence_ascendance.equipment.EquipmentProfileItem;
import com.telvibex.essence_ascendance.equipment.EquipmentProfiles;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ShieldItem;

/** Ascendance raised to guard; its stats come from the SHIELD profile and the stack's tier. */
public final class AscendanceShieldItem extends ShieldItem implements EquipmentProfileItem, EmissiveAccentItem {
    public AscendanceShieldItem(Item.Properties properties) { super(properties); }

    @Override public Identifier equipmentProfileId() { return EquipmentProfiles.SHIELD.id(); }
}
