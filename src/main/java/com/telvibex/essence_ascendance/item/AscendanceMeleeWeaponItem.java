/*
 * Forwards its tier and properties unchanged to class_1829, adding only an equipment profile id,
 * fixed to the melee-weapon profile.
 */
package com.telvibex.essence_ascendance.item;

import com.telvibex.essence_ascendance.equipment.EquipmentProfileItem;
import com.telvibex.essence_ascendance.equipment.EquipmentProfiles;

import net.minecraft.class_1792;
import net.minecraft.class_1829;
import net.minecraft.class_1832;
import net.minecraft.class_2960;

public final class AscendanceMeleeWeaponItem extends class_1829
        implements EquipmentProfileItem, EmissiveAccentItem {
    public AscendanceMeleeWeaponItem(class_1832 tier, class_1792.class_1793 properties) {
        super(tier, properties);
    }

    @Override
    public class_2960 equipmentProfileId() {
        // Each instance returns the same id whatever its tier or properties.
        return EquipmentProfiles.MELEE_WEAPON.id();
    }
}
