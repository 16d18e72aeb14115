package com.telvibex.essence_ascendance.item;

import com.telvibex.essence_ascendance.equipment.EquipmentProfileItem;
import com.telvibex.essence_ascendance.equipment.EquipmentProfiles;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/** Ascendance a focus for magic damage; its stats come from the MAGIC_CASTER profile and the stack's tier. */
public final class AscendanceMagicCasterItem extends Item implements EquipmentProfileItem, EmissiveAccentItem {
    public AscendanceMagicCasterItem(Item.Properties properties) { super(properties); }

    @Override public Identifier equipmentProfileId() { return EquipmentProfiles.MAGIC_CASTER.id(); }
}
