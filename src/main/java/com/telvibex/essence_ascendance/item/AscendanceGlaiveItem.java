/*
 * Glaive item that reports the glaive equipment profile, passes right-click use to
 * WeaponActionRuntime, and remaps one model tint index for material emission.
 */
package com.telvibex.essence_ascendance.item;

import com.telvibex.essence_ascendance.equipment.EquipmentProfileItem;
import com.telvibex.essence_ascendance.equipment.EquipmentProfiles;
import com.telvibex.essence_ascendance.equipment.WeaponActionRuntime;

import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

public final class AscendanceGlaiveItem extends Item implements EquipmentProfileItem, EmissiveAccentItem {
    public AscendanceGlaiveItem(Item.Properties properties) { super(properties); }

    @Override public Identifier equipmentProfileId() { return EquipmentProfiles.GLAIVE.id(); }
    /**
     * Model tint index 3 takes its emission color from index 1, and every other index keeps its
     * own.
     */
    @Override public int materialTintIndex(int modelTintIndex) { return modelTintIndex == 3 ? 1 : modelTintIndex; }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // The level argument is not passed on; the result comes wholly from
        // WeaponActionRuntime.tryUse.
        return WeaponActionRuntime.tryUse(player, hand);
    }

}
