package com.telvibex.essence_ascendance.infuser;

import java.util.UUID;

import net.minecraft.world.item.ItemStack;

/** What an infuser recipe is matched against: the workpiece in slot 0 and who would receive the result. */
public record EssenceInfuserRecipeContext(ItemStack workpiece, UUID recipient) {
}
