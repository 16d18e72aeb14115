/*
 * Contract with two methods: one records a player, an ingredient stack and an integer value for
 * brewing; the other invalidates brewing state.
 */
package com.telvibex.essence_ascendance.attunement;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public interface AttunementBrewingOwner {
    void essenceAscendance$claimBrewing(ServerPlayer player, ItemStack ingredient, int value);
    void essenceAscendance$invalidateBrewing();
}
