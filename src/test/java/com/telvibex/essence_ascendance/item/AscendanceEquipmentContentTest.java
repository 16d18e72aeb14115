/*
 * Checks that the Ascendance sword is registered under its id, reads as LATENT Ascendance
 * equipment, and appears in the creative listing once for each tier.
 */
package com.telvibex.essence_ascendance.item;

import static org.junit.jupiter.api.Assertions.*;

import com.telvibex.essence_ascendance.EssenceAscendance;
import com.telvibex.essence_ascendance.equipment.EquipmentTier;
import com.telvibex.essence_ascendance.equipment.EquipmentTierData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class AscendanceEquipmentContentTest {
	@Test
	void equipmentIsRegisteredAndListedOncePerTier() {
		EssenceAscendance.init();
		var sword = BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("essence_ascendance", "ascendance_sword"));
		assertSame(AscendanceEquipmentContent.SWORD.get(), sword);
		// A freshly made stack reads as LATENT.
		assertEquals(EquipmentTier.LATENT, EquipmentTierData.tier(new ItemStack(sword)));
		assertTrue(EquipmentTierData.isAscendanceEquipment(new ItemStack(sword)));
		List<ItemStack> listed = new ArrayList<>();
		// Gathers every stack that each creative tab appends; the sword's stacks must list their
		// tiers exactly as EquipmentTier.values() does, in that order.
		for (var tab : CreativeVariantRegistry.tabs()) {
			CreativeVariantRegistry.append(tab, listed::add);
		}
		List<EquipmentTier> swordTiers = listed.stream().filter(stack -> stack.is(sword)).map(EquipmentTierData::tier).toList();
		assertEquals(List.of(EquipmentTier.values()), swordTiers);
		assertTrue(CreativeVariantRegistry.variantItems().contains(AscendanceEquipmentContent.BOOTS.get()));
	}
}
