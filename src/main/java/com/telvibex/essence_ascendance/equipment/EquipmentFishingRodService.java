/*
 * Recognises fishing rods and derives stat and durability behaviour for AscendanceFishingRodItem
 * stacks. A stack counts as a rod if it is a FishingRodItem or carries the c:fishing_rods tag.
 * context reads the player's saved essence data and the stack's tier. resolve turns them into
 * per-stat bonuses from the fishing-rod profile's held-stat weights, and Context turns those
 * bonuses into cast speed, target force and fishing multipliers. refreshNativeDurability syncs the
 * stack's maximum damage to the configured durability for its tier and marks it fractured when
 * that limit is reached.
 */
package com.telvibex.essence_ascendance.equipment;

import com.telvibex.essence_ascendance.config.EssenceConfigManager;
import com.telvibex.essence_ascendance.config.FishingRodBalanceSettings;
import com.telvibex.essence_ascendance.data.EssenceSavedData;
import com.telvibex.essence_ascendance.data.PlayerEssenceData;
import com.telvibex.essence_ascendance.item.AscendanceFishingRodItem;
import com.telvibex.essence_ascendance.progression.StatScalingService;
import com.telvibex.essence_ascendance.stat.EssenceStatRegistry;
import com.telvibex.essence_ascendance.stat.EssenceStats;
import com.telvibex.essence_ascendance.stat.StatDefinition;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class EquipmentFishingRodService {
	private static final TagKey<Item> RODS = TagKey.create(Registries.ITEM,
			Identifier.fromNamespaceAndPath("c", "fishing_rods"));

	private EquipmentFishingRodService() {
	}

	public static boolean isRod(ItemStack stack) {
		// Null and empty stacks are never rods.
		return stack != null && !stack.isEmpty()
				&& (stack.getItem() instanceof FishingRodItem || stack.is(RODS));
	}

	public static boolean holdsRod(LivingEntity entity) {
		return isRod(entity.getMainHandItem()) || isRod(entity.getOffhandItem());
	}

	public static boolean isAscendanceRod(ItemStack stack) {
		return stack != null && stack.getItem() instanceof AscendanceFishingRodItem;
	}

	public static boolean functional(ItemStack stack) {
		// A rod that is broken by damage counts as non-functional even when it is not marked
		// fractured.
		return isAscendanceRod(stack) && !FracturedEquipmentData.isFractured(stack)
				&& stack.getDamageValue() < stack.getMaxDamage();
	}

	public static EquipmentStatState actionState(LivingEntity player) {
		// The main hand is evaluated in full; an off-hand item contributes only when it is a rod,
		// and then only through its held stats, merged with mergeMax.
		EquipmentStatState state = EquipmentStatResolver.evaluateForHand(player, InteractionHand.MAIN_HAND);
		if (isRod(player.getOffhandItem())) {
			state = state.mergeMax(EquipmentStatResolver.evaluateHeldOnly(player, InteractionHand.OFF_HAND));
		}
		return state;
	}

	public static Context context(ServerPlayer player, ItemStack stack) {
		return resolve(EssenceSavedData.get(player.level().getServer()).getPlayerData(player.getUUID()),
				EquipmentTierData.tier(stack), !functional(stack));
	}

	public static Context resolve(PlayerEssenceData data, EquipmentTier tier, boolean fractured) {
		FishingRodBalanceSettings tuning = EssenceConfigManager.get().fishingRodBalance();
		FishingRodBalanceSettings.Tier nativeTier = tuning.tier(tier);
		// The effective tier comes from the player's ascendance tier, not from the item.
		EquipmentTier playerTier = EquipmentTier.fromAscendanceTier(data.getTier());
		Map<Identifier, Double> bonuses = new LinkedHashMap<>();
		for (var entry : EquipmentProfiles.FISHING_ROD.statApplicability(EquipmentActivationType.HELD).entrySet()) {
			// Every stat id in the profile must be registered, or orElseThrow throws
			// NoSuchElementException.
			StatDefinition stat = EssenceStatRegistry.get(entry.getKey()).orElseThrow();
			// Each bonus is 0 when fractured or LATENT; otherwise it is the scaled bonus times the
			// profile weight, so a scaled bonus of 20 with weight 0.5 gives 10.
			bonuses.put(stat.id(), fractured || tier == EquipmentTier.LATENT ? 0D
					: StatScalingService.evaluate(data, stat).scaledBonus() * entry.getValue());
		}
		return new Context(tier, playerTier, nativeTier, !fractured, bonuses);
	}

	public static void refreshNativeDurability(ItemStack stack) {
		// Returns early unless the stack is an Ascendance rod and config is available, either
		// authoritatively or through the client runtime.
		if (!isAscendanceRod(stack) || !EssenceConfigManager.authoritativeReady()
				&& EssenceConfigManager.clientRuntime() == null) {
			return;
		}
		int maximum = EssenceConfigManager.get().fishingRodBalance().tier(EquipmentTierData.tier(stack)).durability();
		// Damage is read before MAX_DAMAGE changes and written back afterwards.
		int damage = stack.getDamageValue();
		stack.set(DataComponents.MAX_DAMAGE, maximum);
		// If the maximum shrinks from 200 to 100 while damage is 150, the rod is marked fractured
		// and pinned at 99, one point short of breaking.
		if (damage >= maximum || FracturedEquipmentData.isFractured(stack)) {
			FracturedEquipmentData.markFractured(stack);
			stack.setDamageValue(maximum - 1);
		} else {
			stack.setDamageValue(damage);
		}
	}

	public record Context(EquipmentTier itemTier, EquipmentTier effectiveTier,
			FishingRodBalanceSettings.Tier baseline, boolean functional, Map<Identifier, Double> bonuses) {
		public Context {
			// Map.copyOf makes the bonuses immutable and rejects null keys or values.
			bonuses = Map.copyOf(bonuses);
		}

		public double bonus(StatDefinition stat) {
			// A stat absent from the map contributes 0.
			return bonuses.getOrDefault(stat.id(), 0D);
		}

		public double castSpeed() {
			// Bonuses are percentages: a baseline of 1.2 with a projectile-speed bonus of 25 gives
			// 1.2 × 1.25 = 1.5.
			return baseline.castSpeed() * (1D + bonus(EssenceStats.PROJECTILE_SPEED) / 100D);
		}

		public double targetForceMultiplier() {
			// A knockback bonus of 50 gives a multiplier of 1.5; a bonus of 0 gives 1.
			return 1D + bonus(EssenceStats.ATTACK_KNOCKBACK) / 100D;
		}

		public double fishingMultiplier() {
			return 1D + bonus(EssenceStats.FISHING_SPEED) / 100D;
		}
	}
}
