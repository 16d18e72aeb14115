/*
 * Sword item whose only behavior beyond a plain Item is reporting the sword equipment profile id.
 * Its emission tint mapping is the EmissiveAccentItem default, which returns the model index
 * unchanged.
 */
package com.telvibex.essence_ascendance.item;

import com.telvibex.essence_ascendance.equipment.EquipmentProfileItem;
import com.telvibex.essence_ascendance.equipment.EquipmentProfiles;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ToolMaterial;

public final class AscendanceSwordItem extends Item implements EquipmentProfileItem, EmissiveAccentItem {
    public AscendanceSwordItem(ToolMaterial tier, Item.Properties properties) { super(properties); }
    @Override public Identifier equipmentProfileId() {
        return EquipmentProfiles.SWORD.id();
    }
}
