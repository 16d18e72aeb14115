package com.telvibex.essence_ascendance.equipment;

import com.telvibex.essence_ascendance.data.EssenceSavedData;
import com.telvibex.essence_ascendance.data.PlayerEssenceData;
import com.telvibex.essence_ascendance.progression.StatScalingService;
import com.telvibex.essence_ascendance.stat.EssenceStats;
import com.telvibex.essence_ascendance.stat.StatDefinition;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Per-tick attribute effects: the player's invested Bonuses as attribute modifiers, one per stat,
 * each replacing the one of the last sync.
 */
public final class EquipmentAttributeService {
	private EquipmentAttributeService() {
	}

	public static void sync(ServerPlayer player) {
		PlayerEssenceData data = EssenceSavedData.get(player.level().getServer()).getPlayerData(player.getUUID());
		apply(player, data, EssenceStats.MELEE_DAMAGE, Attributes.ATTACK_DAMAGE, 1D, AttributeModifier.Operation.ADD_VALUE);
		// Percent Bonuses raise the attribute by that share of its value: 20 gives +0.2.
		apply(player, data, EssenceStats.MELEE_ATTACK_SPEED, Attributes.ATTACK_SPEED, 0.01D, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
		apply(player, data, EssenceStats.ATTACK_KNOCKBACK, Attributes.ATTACK_KNOCKBACK, 0.01D, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
		// The Bonus is in hearts, and a heart is two points of health.
		apply(player, data, EssenceStats.MAX_HEALTH, Attributes.MAX_HEALTH, 2D, AttributeModifier.Operation.ADD_VALUE);
	}

	private static void apply(ServerPlayer player, PlayerEssenceData data, StatDefinition stat, Holder<Attribute> attribute,
			double scale, AttributeModifier.Operation operation) {
		player.getAttribute(attribute).addOrUpdateTransientModifier(new AttributeModifier(stat.id(),
				StatScalingService.evaluate(data, stat).scaledBonus() * scale, operation));
	}
}
