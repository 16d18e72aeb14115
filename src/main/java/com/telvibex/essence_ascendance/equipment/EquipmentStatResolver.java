package com.telvibex.essence_ascendance.equipment;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Resolves the stats a holder's equipment applies from the stat providers' profiles. A LATENT
 * (or fractured) stack applies nothing.
 */
public final class EquipmentStatResolver {
	private EquipmentStatResolver() {
	}

	/**
	 * Stats of acting with the hand: the held stack of that hand plus, for the main hand, an
	 * off-hand stack that applies passively.
	 */
	public static EquipmentStatState evaluateForHand(LivingEntity holder, InteractionHand hand) {
		Map<Identifier, Double> stats = new LinkedHashMap<>();
		collect(holder.getItemInHand(hand), false, stats);
		if (hand == InteractionHand.MAIN_HAND) {
			collect(holder.getOffhandItem(), true, stats);
		}
		return new EquipmentStatState(stats);
	}

	/** Stats of the stack held in the hand alone. */
	public static EquipmentStatState evaluateHeldOnly(LivingEntity holder, InteractionHand hand) {
		Map<Identifier, Double> stats = new LinkedHashMap<>();
		collect(holder.getItemInHand(hand), false, stats);
		return new EquipmentStatState(stats);
	}

	private static void collect(ItemStack stack, boolean passiveOnly, Map<Identifier, Double> stats) {
		if (stack.isEmpty()) {
			return;
		}
		for (EquipmentStatProvider provider : EquipmentStatProviderRegistry.providers()) {
			EquipmentStatProfile profile = provider.evaluate(stack);
			if (profile == null || profile.tier() == EquipmentTier.LATENT
					|| passiveOnly && !provider.passiveOffhand(stack)) {
				continue;
			}
			profile.profile().statApplicability(EquipmentActivationType.HELD)
					.forEach((id, strength) -> stats.merge(id, strength, Math::max));
		}
	}
}
