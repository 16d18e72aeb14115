/*
 * Checks how MasterworkTemperingRoles reads the attribute modifiers an item carries itself. The
 * helpers build bare items whose only data is an ATTRIBUTE_MODIFIERS component made from
 * attack-damage entries. nativePositiveAdditive sums the positive ADD_VALUE amounts of one
 * attribute whose slot group covers the given slot. activeHandEquipment asks whether the item
 * contributes to the hands.
 */
package com.telvibex.essence_ascendance.equipment;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import org.junit.jupiter.api.Test;

class MasterworkTemperingRolesTest {
	private static ItemStack with(ItemAttributeModifiers.Entry... entries) {
		return new ItemStack(new Item(new Item.Properties()
				.component(DataComponents.ATTRIBUTE_MODIFIERS, new ItemAttributeModifiers(List.of(entries)))));
	}

	private static ItemAttributeModifiers.Entry damage(double amount, Operation operation, EquipmentSlotGroup slot) {
		return new ItemAttributeModifiers.Entry(Attributes.ATTACK_DAMAGE,
				new AttributeModifier(Identifier.withDefaultNamespace("test"), amount, operation), slot);
	}

	@Test
	void onlyPositiveFlatModifiersOfTheSlotCount() {
		ItemStack sword = with(damage(6, Operation.ADD_VALUE, EquipmentSlotGroup.MAINHAND), damage(1, Operation.ADD_VALUE, EquipmentSlotGroup.HAND),
				damage(-2, Operation.ADD_VALUE, EquipmentSlotGroup.MAINHAND), damage(0.5, Operation.ADD_MULTIPLIED_BASE, EquipmentSlotGroup.ANY),
				new ItemAttributeModifiers.Entry(Attributes.ATTACK_SPEED,
						new AttributeModifier(Identifier.withDefaultNamespace("speed"), 2, Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND));
		// Main hand: 6 from MAINHAND plus 1 from HAND gives 7. The -2 is dropped for being
		// negative, the 0.5 for being a multiplier, and the speed modifier for being another
		// attribute.
		assertEquals(7, MasterworkTemperingRoles.nativePositiveAdditive(sword, Attributes.ATTACK_DAMAGE, EquipmentSlot.MAINHAND));
		// Only the HAND entry covers the off hand, so the total is 1.
		assertEquals(1, MasterworkTemperingRoles.nativePositiveAdditive(sword, Attributes.ATTACK_DAMAGE, EquipmentSlot.OFFHAND));
		assertTrue(MasterworkTemperingRoles.activeHandEquipment(sword));
		// Damage bound only to the off hand does not qualify, and neither does an item with no
		// modifiers at all.
		assertFalse(MasterworkTemperingRoles.activeHandEquipment(with(damage(4, Operation.ADD_VALUE, EquipmentSlotGroup.OFFHAND))));
		assertFalse(MasterworkTemperingRoles.activeHandEquipment(new ItemStack(new Item(new Item.Properties()))));
	}
}
