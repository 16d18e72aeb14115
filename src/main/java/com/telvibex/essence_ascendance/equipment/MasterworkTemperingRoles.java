package com.telvibex.essence_ascendance.equipment;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;

/**
 * The role a native item plays in the hands, read from its own attribute modifiers: the native
 * attack values it carries are what tempering and the hand rules build on.
 */
public final class MasterworkTemperingRoles {
	private MasterworkTemperingRoles() {
	}

	/** A stack that adds attack damage from the main hand is held to fight, whatever its item. */
	public static boolean activeHandEquipment(ItemStack stack) {
		return nativePositiveAdditive(stack, Attributes.ATTACK_DAMAGE, EquipmentSlot.MAINHAND) > 0.0D;
	}

	/**
	 * Sum of the stack's finite, positive flat (ADD_VALUE) modifiers of the attribute that apply in
	 * the slot; penalties and multipliers are left out.
	 */
	public static double nativePositiveAdditive(ItemStack stack, Holder<Attribute> attribute, EquipmentSlot slot) {
		double sum = 0.0D;
		for (ItemAttributeModifiers.Entry entry : stack.getOrDefault(
				DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY).modifiers()) {
			double amount = entry.modifier().amount();
			if (entry.attribute().equals(attribute) && entry.slot().test(slot)
					&& entry.modifier().operation() == AttributeModifier.Operation.ADD_VALUE
					&& Double.isFinite(amount) && amount > 0.0D) {
				sum += amount;
			}
		}
		return sum;
	}
}
