/*
 * Builds an EquipmentSnapshot from the player's saved tier, a classification of each armor slot
 * and hand item by its equipment profile, and the two-handed service's decision on whether the
 * hands may attack. Each capture rebuilds the whole snapshot from the current items. Because of
 * this, EquipmentObservations compares two fresh captures to detect change.
 */
package com.telvibex.essence_ascendance.gameplay;

import com.telvibex.essence_ascendance.data.EssenceSavedData;
import com.telvibex.essence_ascendance.equipment.EquipmentProfileItem;
import com.telvibex.essence_ascendance.equipment.EquipmentProfiles;
import com.telvibex.essence_ascendance.equipment.EquipmentTier;
import com.telvibex.essence_ascendance.equipment.EquipmentTierData;
import com.telvibex.essence_ascendance.equipment.FracturedEquipmentData;
import com.telvibex.essence_ascendance.equipment.TwoHandedEquipmentService;
import com.telvibex.essence_ascendance.item.AscendanceArmorItem;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/** Derives equipment snapshots from item profiles and tier data. */
public final class EquipmentSnapshots {
    private EquipmentSnapshots() {}

    public static EquipmentSnapshot capture(ServerPlayer player) {
        return new EquipmentSnapshot(
                EquipmentTier.fromAscendanceTier(EssenceSavedData.get(player.level().getServer())
                        .getPlayerData(player.getUUID()).getTier()),
                armor(player, EquipmentSlot.HEAD), armor(player, EquipmentSlot.CHEST),
                armor(player, EquipmentSlot.LEGS), armor(player, EquipmentSlot.FEET),
                piece(player.getMainHandItem()), piece(player.getOffhandItem()),
                TwoHandedEquipmentService.decision(player).mayAttack());
    }

    private static EquipmentSnapshot.Piece armor(ServerPlayer player, EquipmentSlot slot) {
        ItemStack stack = player.getItemBySlot(slot);
        // An armor item counts only in the slot it declares. An Ascendance armor piece sitting in
        // a different slot reads as EMPTY.
        return stack.getItem() instanceof AscendanceArmorItem armor && armor.ascendanceSlot() == slot
                ? piece(stack) : EquipmentSnapshot.Piece.EMPTY;
    }

    private static EquipmentSnapshot.Piece piece(ItemStack stack) {
        // The cast below depends on this check: if a stack passes but its item is not an
        // EquipmentProfileItem, the cast throws ClassCastException.
        if (!EquipmentTierData.isAscendanceEquipment(stack)) return EquipmentSnapshot.Piece.EMPTY;
        Identifier profile = ((EquipmentProfileItem) stack.getItem()).equipmentProfileId();
        // Profiles are compared in order and the first match wins; any profile not listed becomes
        // OTHER.
        EquipmentSnapshot.Kind kind = profile.equals(EquipmentProfiles.ARMOR.id()) ? EquipmentSnapshot.Kind.ARMOR
                : profile.equals(EquipmentProfiles.SWORD.id()) ? EquipmentSnapshot.Kind.SWORD
                : profile.equals(EquipmentProfiles.GLAIVE.id()) ? EquipmentSnapshot.Kind.GLAIVE
                : profile.equals(EquipmentProfiles.RANGED_WEAPON.id()) ? EquipmentSnapshot.Kind.RANGED_WEAPON
                : profile.equals(EquipmentProfiles.MAGIC_CASTER.id()) ? EquipmentSnapshot.Kind.MAGIC_CASTER
                : profile.equals(EquipmentProfiles.SHIELD.id()) ? EquipmentSnapshot.Kind.SHIELD
                : EquipmentSnapshot.Kind.OTHER;
        // A piece works only if it is not fractured and, when damageable, is still below full
        // wear. With a max damage of 250, damage 249 is functional and 250 is not.
        boolean functional = !FracturedEquipmentData.isFractured(stack)
                && (!stack.isDamageableItem() || stack.getDamageValue() < stack.getMaxDamage());
        return new EquipmentSnapshot.Piece(kind, EquipmentTierData.tier(stack), functional);
    }
}
