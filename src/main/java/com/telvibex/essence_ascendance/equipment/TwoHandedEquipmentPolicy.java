/*
 * Classifies item stacks for two-handed equipment rules. compatible rejects any stack showing
 * active use and accepts only stacks that are tagged or claimed by a provider, and capabilities
 * merges the hand and melee settings reported by registered stat providers. relevant and
 * semanticKey expose the component types and values that feed those decisions. rulesChanged
 * gathers the provider-declared component types, bumps a generation counter and notifies
 * TwoHandedEquipmentService.
 */
package com.telvibex.essence_ascendance.equipment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;

public final class TwoHandedEquipmentPolicy {
	public static final TagKey<Item> PASSIVE_OFFHAND =
			tag("essence_ascendance", "two_handed/passive_offhand");

	/**
	 * A stack in any of these common-namespace tags, or in the vanilla swords tag, is never
	 * compatible.
	 */
	private static final List<TagKey<Item>> ACTIVE_TOOLS = List.of(
			tag("c", "tools"), tag("c", "tools/shield"), tag("c", "tools/shields"),
			tag("c", "shields"), tag("c", "tools/melee_weapons"), tag("c", "tools/bow"),
			tag("c", "tools/crossbow")
	);
	/**
	 * Atomic so generation() reads from any thread see each increment made by rulesChanged.
	 */
	private static final AtomicLong GENERATION = new AtomicLong();
	/**
	 * Counts compatible calls with a non-empty stack, whether they return true or false.
	 */
	private static long classifications;
	/**
	 * Replaced as a whole with an immutable copy, so relevant sees either the old set or the new
	 * one.
	 */
	private static volatile Set<DataComponentType<?>> extraDependencies = Set.of();

	private TwoHandedEquipmentPolicy() {}

	private static TagKey<Item> tag(String namespace, String path) {
		return TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath(namespace, path));
	}

	public static long generation() { return GENERATION.get(); }

	public static long classifications() { return classifications; }

	public static void rulesChanged() {
		var dependencies = new HashSet<DataComponentType<?>>();
		for (var provider : EquipmentStatProviderRegistry.providers()) {
			dependencies.addAll(provider.equipmentPolicyComponents());
		}
		extraDependencies = Set.copyOf(dependencies);
		// The new dependency set is published before the generation bump and the service notice,
		// so anything reacting to them reads the new set.
		GENERATION.incrementAndGet();
		TwoHandedEquipmentService.rulesChanged();
	}

	/**
	 * Merges providers by OR: if any reports two-handed the result is two-handed, and if any
	 * reports action melee it is action. For example, providers giving (two-handed, native) and
	 * (unrestricted, action) yield (two-handed, action); with no providers the result is
	 * unrestricted and native.
	 */
	public static EquipmentWeaponCapabilities capabilities(ItemStack stack) {
		if (stack.isEmpty()) return EquipmentWeaponCapabilities.DEFAULT;
		boolean twoHands = false;
		boolean action = false;
		for (var provider : EquipmentStatProviderRegistry.providers()) {
			var capability = provider.weaponCapabilities(stack);
			twoHands |= capability.hands()
					== EquipmentWeaponCapabilities.HandRequirement.MAIN_HAND_TWO_HANDED;
			action |= capability.melee() == EquipmentWeaponCapabilities.MeleeExecution.ACTION;
		}
		return new EquipmentWeaponCapabilities(twoHands
				? EquipmentWeaponCapabilities.HandRequirement.MAIN_HAND_TWO_HANDED
				: EquipmentWeaponCapabilities.HandRequirement.UNRESTRICTED,
				action ? EquipmentWeaponCapabilities.MeleeExecution.ACTION
						: EquipmentWeaponCapabilities.MeleeExecution.NATIVE);
	}

	/**
	 * Empty stacks always pass. Any sign of active use rejects the stack: an active-hand role, a
	 * sword or tool tag, a use animation, positive use duration, or a food or tool component.
	 * Otherwise the stack passes only through the passive-offhand tag or a provider's
	 * passiveOffhand, so an inert item with neither returns false.
	 */
	public static boolean compatible(ItemStack stack, LivingEntity holder) {
		if (stack.isEmpty()) return true;
		classifications++;
		if (MasterworkTemperingRoles.activeHandEquipment(stack)) return false;
		if (stack.is(ItemTags.SWORDS) || ACTIVE_TOOLS.stream().anyMatch(stack::is)) return false;
		// The holder is passed because use duration is asked per entity.
		if (stack.getUseAnimation() != ItemUseAnimation.NONE
				|| stack.getUseDuration(holder) > 0
				|| stack.has(DataComponents.FOOD)
				|| stack.has(DataComponents.TOOL)) {
			return false;
		}
		return stack.is(PASSIVE_OFFHAND) || EquipmentStatProviderRegistry.providers().stream()
				.anyMatch(provider -> provider.passiveOffhand(stack));
	}

	/**
	 * The four fixed types always count; provider types count only after rulesChanged has
	 * collected them.
	 */
	public static boolean relevant(DataComponentType<?> type) {
		return type == DataComponents.ATTRIBUTE_MODIFIERS
				|| type == DataComponents.ENCHANTMENTS
				|| type == DataComponents.TOOL
				|| type == DataComponents.FOOD
				|| extraDependencies.contains(type);
	}

	/**
	 * Returns a list of the classification inputs: main-hand then off-hand native positive attack
	 * damage and attack speed, the tool and food components (null when absent), then one key per
	 * provider in registry order. With two providers the list holds 8 entries.
	 */
	public static Object semanticKey(ItemStack stack) {
		var key = new ArrayList<>();
		for (var slot : List.of(EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND)) {
			key.add(MasterworkTemperingRoles.nativePositiveAdditive(
					stack, Attributes.ATTACK_DAMAGE, slot));
			key.add(MasterworkTemperingRoles.nativePositiveAdditive(
					stack, Attributes.ATTACK_SPEED, slot));
		}
		key.add(stack.get(DataComponents.TOOL));
		key.add(stack.get(DataComponents.FOOD));
		for (var provider : EquipmentStatProviderRegistry.providers()) {
			key.add(provider.equipmentPolicyKey(stack));
		}
		return key;
	}
}
