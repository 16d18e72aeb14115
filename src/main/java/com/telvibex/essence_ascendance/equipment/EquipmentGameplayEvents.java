/*
 * Sets up the mod's equipment gameplay in one init call. It initializes the mapping, network,
 * payload, tooltip, lifecycle and soulbound services, then registers a post-tick player handler.
 * That handler runs a fixed sequence of two-handed, skill, combat, fishing, movement, attribute,
 * vitality and attunement updates for server players, followed by client sync and observation
 * steps. A static flag turns later init calls into no-ops once a call has finished.
 */
package com.telvibex.essence_ascendance.equipment;

import com.telvibex.essence_ascendance.attunement.AttunementGameplay;
import com.telvibex.essence_ascendance.gameplay.EquipmentObservations;
import com.telvibex.essence_ascendance.gathering.AscendanceFishingService;
import com.telvibex.essence_ascendance.lifecycle.PlayerRuntimeLifecycleService;
import com.telvibex.essence_ascendance.mapping.ItemEssenceMappings;
import com.telvibex.essence_ascendance.movement.TraversalService;
import com.telvibex.essence_ascendance.network.AscendanceNexusNetworkService;
import com.telvibex.essence_ascendance.network.AttunementMovementIntentService;
import com.telvibex.essence_ascendance.network.EssenceCrucibleNetworkService;
import com.telvibex.essence_ascendance.network.EssencePylonNetworkService;
import com.telvibex.essence_ascendance.network.GatheringSurveySyncService;
import com.telvibex.essence_ascendance.network.InfuserSoulbindNetworkService;
import com.telvibex.essence_ascendance.network.ItemEssenceTooltipSyncService;
import com.telvibex.essence_ascendance.network.MovementAbilityInputService;
import com.telvibex.essence_ascendance.network.PlayerEssenceSyncService;
import com.telvibex.essence_ascendance.network.PreciseMobMotionPayload;
import com.telvibex.essence_ascendance.network.RodForcePayload;
import com.telvibex.essence_ascendance.network.RodHeldInputPayload;
import com.telvibex.essence_ascendance.network.SkillEffectHudSyncService;
import com.telvibex.essence_ascendance.network.TeamInterfaceNetworkService;
import com.telvibex.essence_ascendance.network.TransientVisualDispatch;
import com.telvibex.essence_ascendance.network.TwoHandedPolicyPayload;
import com.telvibex.essence_ascendance.network.UtilitySenseSyncService;
import com.telvibex.essence_ascendance.network.WeaponActionInputPayload;
import com.telvibex.essence_ascendance.network.WeaponActionStatePayload;
import com.telvibex.essence_ascendance.skill.effect.SkillEffectRuntime;

import dev.architectury.event.events.common.TickEvent;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class EquipmentGameplayEvents {
	/**
	 * Set only after every init call and the tick registration have returned, so if any of them
	 * throws, the next init runs the whole sequence again.
	 */
	private static boolean initialized;

	private EquipmentGameplayEvents() {}

	public static void init() {
		if (initialized) return;
		ItemEssenceMappings.init();
		AscendanceNexusNetworkService.init();
		EssenceCrucibleNetworkService.init();
		EssencePylonNetworkService.init();
		TeamInterfaceNetworkService.init();
		InfuserSoulbindNetworkService.init();
		ItemEssenceTooltipSyncService.init();
		PlayerEssenceSyncService.init();
		SkillEffectHudSyncService.init();
		GatheringSurveySyncService.init();
		UtilitySenseSyncService.init();
		TransientVisualDispatch.init();
		AttunementMovementIntentService.init();
		MovementAbilityInputService.init();
		RodHeldInputPayload.init();
		WeaponActionInputPayload.init();
		WeaponActionStatePayload.init();
		TwoHandedPolicyPayload.init();
		RodForcePayload.init();
		PreciseMobMotionPayload.init();
		EquipmentTooltipSyncService.init();
		PlayerRuntimeLifecycleService.init();
		SoulboundEquipmentService.init();
		// The handler can receive any Player, and only ServerPlayer instances get processed, so
		// nothing here runs for other player types.
		TickEvent.PLAYER_POST.register((Player player) -> {
			if (player instanceof ServerPlayer serverPlayer) {
				// Steps run in this exact order every tick for each server player, and these
				// services act on the same player, so reordering can change what a later step sees
				// within the tick.
				TwoHandedEquipmentService.reconcile(serverPlayer);
				SkillEffectRuntime.tick(serverPlayer);
				EquipmentDamageService.tickSkillInput(serverPlayer);
				EquipmentShieldService.tick(serverPlayer);
				AscendanceFishingService.tickOwner(serverPlayer);
				TraversalService.tickSurfaceBuoyancy(serverPlayer);
				EquipmentAttributeService.sync(serverPlayer);
				WeaponActionRuntime.tick(serverPlayer);
				EquipmentMobilityService.sync(serverPlayer);
				EquipmentVitalityService.tick(serverPlayer);
				EquipmentWeaponService.syncWeaponVisualState(serverPlayer);
				EquipmentGatheringService.sync(serverPlayer);
				AttunementGameplay.tick(serverPlayer);
				// The sync steps run after every gameplay update above, so whatever they send
				// reflects this tick's state; the syncIfNeeded variants decide inside each service
				// whether to send.
				EquipmentTooltipSyncService.sync(serverPlayer);
				GatheringSurveySyncService.syncIfNeeded(serverPlayer);
				UtilitySenseSyncService.syncIfNeeded(serverPlayer);
				SkillEffectHudSyncService.syncIfNeeded(serverPlayer);
				// Observation runs last, after every other step of the tick.
				EquipmentObservations.observe(serverPlayer);
			}
		});
		// Setting the flag last keeps the early return from skipping a registration that never
		// completed.
		initialized = true;
	}
}
