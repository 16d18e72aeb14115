/*
 * Checks that an equipment tier lives in each stack's custom data rather than on the item. Here a
 * glaive-profile item starts at LATENT through its default component. Setting a tier changes only
 * that one stack. A fractured stack keeps its stored tier, yet its attack range drops to 4.0.
 */
package com.telvibex.essence_ascendance.equipment;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class EquipmentTierDataTest {
	/**
	 * An item whose default CUSTOM_DATA already holds the LATENT tier data, with the glaive
	 * equipment profile.
	 */
	private static final class Glaive extends Item implements EquipmentProfileItem {
		Glaive() {
			super(new Item.Properties().component(DataComponents.CUSTOM_DATA, EquipmentTierData.initial(EquipmentTier.LATENT)));
		}

		@Override
		public Identifier equipmentProfileId() {
			return EquipmentProfiles.GLAIVE.id();
		}
	}

	@Test
	void tierIsReadAndWrittenOnTheStackAlone() {
		Item glaive = new Glaive();
		ItemStack stack = new ItemStack(glaive);
		assertTrue(EquipmentTierData.isAscendanceEquipment(stack));
		assertEquals(EquipmentTier.LATENT, EquipmentTierData.tier(stack));
		// The copy is taken before setTier, so it must keep LATENT while the original changes.
		ItemStack copy = stack.copy();
		EquipmentTierData.setTier(stack, EquipmentTier.RESONANT);
		assertEquals(EquipmentTier.RESONANT, EquipmentTierData.tier(stack));
		assertEquals(EquipmentTier.LATENT, EquipmentTierData.tier(copy));
		assertEquals(EquipmentTier.LATENT, EquipmentTierData.tier(new ItemStack(glaive)));
		// A RESONANT stack reports 3 as its model property.
		assertEquals(3F, EquipmentTierVisuals.modelPropertyValue(stack));
		ItemStack plain = new ItemStack(new Item(new Item.Properties()));
		assertFalse(EquipmentTierData.isAscendanceEquipment(plain));
		// A plain item without tier data still reads as LATENT.
		assertEquals(EquipmentTier.LATENT, EquipmentTierData.tier(plain));
	}

	@Test
	void fracturedGlaiveKeepsItsTierButReachesAsLatent() {
		ItemStack stack = new ItemStack(new Glaive());
		EquipmentTierData.setTier(stack, EquipmentTier.TRANSCENDENT);
		assertEquals(10.0D, EquipmentAttackRange.maximum(stack, Optional.empty()));
		assertFalse(FracturedEquipmentData.isFractured(stack));
		FracturedEquipmentData.markFractured(stack);
		assertTrue(FracturedEquipmentData.isFractured(stack));
		assertEquals(EquipmentTier.TRANSCENDENT, EquipmentTierData.tier(stack));
		// While fractured, the stack reaches only 4.0 rather than 10.0, and both range helpers
		// agree.
		assertEquals(4.0D, EquipmentAttackRange.maximum(stack, Optional.empty()));
		assertEquals(4.0D, GlaiveTuning.maximumRange(stack));
	}
}
