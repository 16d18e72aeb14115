/*
 * Exposes a rod hook's attachment state, hand as an int, equipment tier, attachment int and anchor
 * position. Three mutators act on the hook: initializeRod takes the hand, stack and rod context,
 * and attachBlock and attachEntity attach it to a block hit or an entity.
 */
package com.telvibex.essence_ascendance.gathering;

import com.telvibex.essence_ascendance.equipment.EquipmentFishingRodService;
import com.telvibex.essence_ascendance.equipment.EquipmentTier;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public interface RodHookAccess {
    RodAttachmentState essenceAscendance$rodState();

    /**
     * Returned as an int, whereas initializeRod takes an InteractionHand.
     */
    int essenceAscendance$rodHand();

    EquipmentTier essenceAscendance$rodTier();

    int essenceAscendance$attachment();

    Vec3 essenceAscendance$anchorPosition();

    void essenceAscendance$initializeRod(InteractionHand hand, ItemStack stack,
                                          EquipmentFishingRodService.Context context);

    void essenceAscendance$attachBlock(BlockHitResult hit);

    void essenceAscendance$attachEntity(Entity target);
}
