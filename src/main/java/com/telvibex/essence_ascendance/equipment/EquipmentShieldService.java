package com.telvibex.essence_ascendance.equipment;

import com.telvibex.essence_ascendance.item.AscendanceShieldItem;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;

/**
 * Guarding with Ascendance shields: a raised shield blocks once it has been up for the raise
 * delay, and only while it is functional.
 */
public final class EquipmentShieldService {
	/** Ticks a raised shield is held up before it blocks. */
	private static final int RAISE_DELAY_TICKS = 5;

	private EquipmentShieldService() {
	}

	public static boolean isShield(ItemStack stack) {
		return stack != null && stack.getItem() instanceof AscendanceShieldItem;
	}

	/** Neither fractured nor worn out. */
	public static boolean functional(ItemStack stack) {
		return isShield(stack) && !FracturedEquipmentData.isFractured(stack)
				&& (!stack.isDamageableItem() || stack.getDamageValue() < stack.getMaxDamage());
	}

	public static boolean isUsingShield(LivingEntity entity) {
		return entity.isUsingItem() && isShield(entity.getUseItem());
	}

	/** A player guards only while the two-handed rule permits the held shield. */
	public static boolean canGuard(LivingEntity entity, ItemStack stack) {
		return functional(stack) && !(entity instanceof Player player && !TwoHandedEquipmentService.permitsHeldShield(player));
	}

	public static int raiseDelayTicks(LivingEntity entity, ItemStack stack) {
		return RAISE_DELAY_TICKS;
	}

	public static boolean isGuarding(LivingEntity entity) {
		return isUsingShield(entity) && canGuard(entity, entity.getUseItem())
				&& entity.getTicksUsingItem() >= raiseDelayTicks(entity, entity.getUseItem());
	}

	/** The disabling cooldown lands on the disabled shield's own item as well as the item named. */
	public static void applyDisableCooldown(Player player, ItemStack shield, ItemCooldowns cooldowns, Item item, int duration) {
		cooldowns.addCooldown(item, duration);
		if (isShield(shield) && shield.getItem() != item) {
			cooldowns.addCooldown(shield.getItem(), duration);
		}
	}

	/** A shield that stopped being functional while raised is lowered. */
	public static void tick(ServerPlayer player) {
		if (isUsingShield(player) && !functional(player.getUseItem())) {
			player.stopUsingItem();
		}
	}
}
