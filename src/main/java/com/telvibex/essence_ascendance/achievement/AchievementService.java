/*
 * Turns gameplay outcome events into advancement grants, keeping a separate set of rule objects
 * for each running server. init registers one listener per outcome stream, plus reset hooks, a
 * world-clock hook and a server-stopped hook. Each listener checks that it runs on the server
 * thread with a loaded overworld and resolves the online player. It gates on attunement
 * eligibility and lazily creates that server's rule object. It then passes the rule the overworld
 * game time, the player's persisted achievement progress and an award callback, and marks the
 * saved data dirty when the rule reports a change. reconcile and baseline re-sync a player's
 * chapter, tier and equipment state.
 */
package com.telvibex.essence_ascendance.achievement;

import com.telvibex.essence_ascendance.attunement.AttunementGameplay;
import com.telvibex.essence_ascendance.config.EssenceConfigManager;
import com.telvibex.essence_ascendance.data.EssenceSavedData;
import com.telvibex.essence_ascendance.data.PlayerEssenceData;
import com.telvibex.essence_ascendance.equipment.WeaponActionRuntime;
import com.telvibex.essence_ascendance.gameplay.CombatOutcome;
import com.telvibex.essence_ascendance.gameplay.CombatOutcomes;
import com.telvibex.essence_ascendance.gameplay.CompanionOutcome;
import com.telvibex.essence_ascendance.gameplay.CompanionOutcomes;
import com.telvibex.essence_ascendance.gameplay.DissolutionOutcome;
import com.telvibex.essence_ascendance.gameplay.DissolutionOutcomes;
import com.telvibex.essence_ascendance.gameplay.EquipmentObservations;
import com.telvibex.essence_ascendance.gameplay.EquipmentSnapshot;
import com.telvibex.essence_ascendance.gameplay.EquipmentSnapshots;
import com.telvibex.essence_ascendance.gameplay.FarmingOutcome;
import com.telvibex.essence_ascendance.gameplay.FarmingOutcomes;
import com.telvibex.essence_ascendance.gameplay.GatheringOutcome;
import com.telvibex.essence_ascendance.gameplay.GatheringOutcomes;
import com.telvibex.essence_ascendance.gameplay.MachineOutcome;
import com.telvibex.essence_ascendance.gameplay.MachineOutcomes;
import com.telvibex.essence_ascendance.gameplay.MovementOutcome;
import com.telvibex.essence_ascendance.gameplay.MovementOutcomes;
import com.telvibex.essence_ascendance.gameplay.ProgressionOutcome;
import com.telvibex.essence_ascendance.gameplay.ProgressionOutcomes;
import com.telvibex.essence_ascendance.gameplay.RodOutcome;
import com.telvibex.essence_ascendance.gameplay.RodOutcomes;
import com.telvibex.essence_ascendance.gameplay.SurvivalOutcome;
import com.telvibex.essence_ascendance.gameplay.SurvivalOutcomes;
import com.telvibex.essence_ascendance.gameplay.WorldClockObservations;

import dev.architectury.event.events.common.LifecycleEvent;

import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerAdvancementManager;
import net.minecraft.server.level.ServerPlayer;

/** Advancement bridge for accepted runtime facts and reconciliation edges. */
public final class AchievementService {
	/**
	 * Granted through its own criterion rather than "achieved". Its path is the same one
	 * resource(22) builds, because key(22) yields "a022".
	 */
	public static final Identifier EQUIVALENT_EXCHANGE = Identifier.fromNamespaceAndPath("essence_ascendance", "achievements/a022");
	/**
	 * Criterion name that the one-argument award grants on EQUIVALENT_EXCHANGE.
	 */
	public static final String DISSOLVED = "dissolved";
	/**
	 * Keyed by server identity, so each server instance holds its own in-memory rule state. Each
	 * entry is created on first use by the matching listener and removed in the SERVER_STOPPED
	 * hook. Per-player progress that must survive lives in EssenceSavedData instead.
	 */
	private static final Map<MinecraftServer, EquivalentExchangeRule> SESSIONS = new IdentityHashMap<>();
	private static final Map<MinecraftServer, ProgressionAchievementRules> PROGRESSION = new IdentityHashMap<>();
	private static final Map<MinecraftServer, MachineAchievementRules> MACHINES = new IdentityHashMap<>();
	private static final Map<MinecraftServer, CombatAchievementRules> COMBAT = new IdentityHashMap<>();
	private static final Map<MinecraftServer, RodAchievementRules> RODS = new IdentityHashMap<>();
	private static final Map<MinecraftServer, MovementAchievementRules> MOVEMENT = new IdentityHashMap<>();
	private static final Map<MinecraftServer, SurvivalAchievementRules> SURVIVAL = new IdentityHashMap<>();
	private static final Map<MinecraftServer, CompanionAchievementRules> COMPANIONS = new IdentityHashMap<>();
	private static final Map<MinecraftServer, FarmingAchievementRules> FARMING = new IdentityHashMap<>();
	private static final Map<MinecraftServer, GatheringAchievementRules> GATHERING = new IdentityHashMap<>();

	/**
	 * Set on the first init call so later calls return at once, instead of registering every
	 * listener again and feeding each fact to the rules twice.
	 */
	private static boolean initialized;

	private AchievementService() {
	}

	public static void init() {
		if (initialized) return;
		initialized = true;
		DissolutionOutcomes.register(AchievementService::onDissolution);
		ProgressionOutcomes.register(AchievementService::onProgression);
		EquipmentObservations.register(AchievementService::onEquipment);
		MachineOutcomes.register(AchievementService::onMachine);
		CombatOutcomes.register(AchievementService::onCombat);
		SurvivalOutcomes.register(AchievementService::onSurvival);
		CompanionOutcomes.register(AchievementService::onCompanion);
		FarmingOutcomes.register(AchievementService::onFarming);
		GatheringOutcomes.register(AchievementService::onGathering);
		// A reset drops only the named actor's transient state in that server's gathering rules.
		// If no rules exist for the server yet, there is nothing to forget.
		GatheringOutcomes.registerReset((server, actor) -> {
			var retained = GATHERING.get(server);
			if (retained != null) retained.forget(actor);
		});
		RodOutcomes.register(AchievementService::onRod);
		MovementOutcomes.register(AchievementService::onMovement);
		MovementOutcomes.registerReset((server, actor) -> {
			var retained = MOVEMENT.get(server);
			if (retained != null) retained.forget(actor);
		});
		// A clock value lower than the previous one means time went backwards. For example,
		// previous 24000 and current 1000 invalidates every player's machine-day tracking and
		// flags the saved data for writing.
		WorldClockObservations.register((server, previous, current) -> {
			if (current < previous) EssenceSavedData.get(server)
					.visitPlayerData(data -> data.achievementProgress().invalidateMachineDay());
			if (current < previous) EssenceSavedData.get(server).setDirty();
		});
		// Listener state held by CombatOutcomes, CompanionOutcomes, RodOutcomes, MovementOutcomes and
		// EquipmentObservations is cleared here too, and so are the weapon action gates.
		LifecycleEvent.SERVER_STOPPED.register(server -> {
			// Removing these entries lets the next server instance start with fresh rule objects
			// rather than state tied to a stopped server.
			SESSIONS.remove(server);
			PROGRESSION.remove(server);
			MACHINES.remove(server);
			COMBAT.remove(server);
			RODS.remove(server);
			MOVEMENT.remove(server);
			SURVIVAL.remove(server);
			COMPANIONS.remove(server);
			FARMING.remove(server);
			GATHERING.remove(server);
			CombatOutcomes.clear(server);
			CompanionOutcomes.clear(server);
			RodOutcomes.clear(server);
			MovementOutcomes.clear(server);
			EquipmentObservations.clear();
			WeaponActionRuntime.clear();
		});
	}

	/**
	 * A dissolution fact feeds two rules: first the equivalent-exchange session, then the machine
	 * rules for the operator. The session runs before the operator's eligibility check, so the
	 * actors it tracks are judged by its own eligibility predicate even when the operator is
	 * ineligible.
	 */
	public static void onDissolution(MinecraftServer server, DissolutionOutcome outcome) {
		if (!server.isSameThread() || server.overworld() == null) return;
		var session = SESSIONS.computeIfAbsent(server, ignored -> new EquivalentExchangeRule());
		// The session's award callback uses the criterion-based overload, not the id-based one.
		session.consume(outcome, server.overworld().getGameTime(),
				actor -> AttunementGameplay.eligible(server.getPlayerList().getPlayer(actor)),
				actor -> award(server.getPlayerList().getPlayer(actor)));
		ServerPlayer player = server.getPlayerList().getPlayer(outcome.operator());
		if (!AttunementGameplay.eligible(player)) return;
		EssenceSavedData saved = EssenceSavedData.get(server);
		var machines = MACHINES.computeIfAbsent(server, ignored -> new MachineAchievementRules());
		// The literal true tells the rule that eligibility was already confirmed. A true result
		// means the stored progress changed and must be persisted.
		if (machines.consume(outcome, server.overworld().getGameTime(), true,
				saved.getPlayerData(outcome.operator()).achievementProgress(), id -> award(player, id)))
			saved.setDirty();
	}

	public static void onMachine(MinecraftServer server, MachineOutcome fact) {
		if (!server.isSameThread() || server.overworld() == null || fact == null) return;
		ServerPlayer player = server.getPlayerList().getPlayer(fact.actor());
		if (!AttunementGameplay.eligible(player)) return;
		EssenceSavedData saved = EssenceSavedData.get(server);
		var machines = MACHINES.computeIfAbsent(server, ignored -> new MachineAchievementRules());
		if (machines.consume(fact, server.overworld().getGameTime(), true,
				saved.getPlayerData(fact.actor()).achievementProgress(), id -> award(player, id)))
			saved.setDirty();
	}

	/**
	 * Progress is looked up by the resolved player's UUID once the eligibility check has passed.
	 */
	public static void onCombat(MinecraftServer server, CombatOutcome fact) {
		if (!server.isSameThread() || server.overworld() == null || fact == null) return;
		ServerPlayer player = server.getPlayerList().getPlayer(fact.context().actor());
		if (!AttunementGameplay.eligible(player)) return;
		EssenceSavedData saved = EssenceSavedData.get(server);
		var combat = COMBAT.computeIfAbsent(server, ignored -> new CombatAchievementRules());
		if (combat.consume(fact, server.overworld().getGameTime(), true,
				saved.getPlayerData(player.getUUID()).achievementProgress(), id -> award(player, id)))
			saved.setDirty();
	}

	/**
	 * Rod and movement rules receive no stored progress, so these listeners never mark the saved
	 * data dirty.
	 */
	public static void onRod(MinecraftServer server, RodOutcome fact) {
		if (!server.isSameThread() || server.overworld() == null || fact == null) return;
		ServerPlayer player = server.getPlayerList().getPlayer(fact.actor());
		if (!AttunementGameplay.eligible(player)) return;
		var rods = RODS.computeIfAbsent(server, ignored -> new RodAchievementRules());
		rods.consume(fact, server.overworld().getGameTime(), true, id -> award(player, id));
	}

	public static void onMovement(MinecraftServer server, MovementOutcome fact) {
		if (!server.isSameThread() || server.overworld() == null || fact == null) return;
		ServerPlayer player = server.getPlayerList().getPlayer(fact.context().actor());
		if (!AttunementGameplay.eligible(player)) return;
		var movement = MOVEMENT.computeIfAbsent(server, ignored -> new MovementAchievementRules());
		movement.consume(fact, server.overworld().getGameTime(), true, id -> award(player, id));
	}

	/**
	 * Death and ceiling-debt facts still reach the rules for an online but ineligible player, with
	 * the real eligibility passed through. A fact whose actor is not online is dropped outright.
	 */
	public static void onSurvival(MinecraftServer server, SurvivalOutcome fact) {
		if (!server.isSameThread() || server.overworld() == null || fact == null) return;
		ServerPlayer player = server.getPlayerList().getPlayer(fact.context().actor());
		boolean eligible = AttunementGameplay.eligible(player);
		if (player == null || (!eligible && !(fact instanceof SurvivalOutcome.Death)
				&& !(fact instanceof SurvivalOutcome.CeilingDebt))) return;
		EssenceSavedData saved = EssenceSavedData.get(server);
		var survival = SURVIVAL.computeIfAbsent(server, ignored -> new SurvivalAchievementRules());
		if (survival.consume(fact, server.overworld().getGameTime(), eligible,
				saved.getPlayerData(fact.context().actor()).achievementProgress(), id -> award(player, id)))
			saved.setDirty();
	}

	public static void onProgression(MinecraftServer server, ProgressionOutcome fact) {
		if (!server.isSameThread() || server.overworld() == null || fact == null) return;
		ServerPlayer player = server.getPlayerList().getPlayer(fact.actor());
		if (!AttunementGameplay.eligible(player)) return;
		EssenceSavedData saved = EssenceSavedData.get(server);
		var progression = PROGRESSION.computeIfAbsent(server, ignored -> new ProgressionAchievementRules());
		if (progression.consume(fact, server.overworld().getGameTime(), true,
				saved.getPlayerData(fact.actor()).achievementProgress(), id -> award(player, id)))
			saved.setDirty();
	}

	/**
	 * Cat invalidations pass whatever the actor's eligibility, so the rule can clear that cat from
	 * the stored progress. Every other companion fact needs an eligible player.
	 */
	public static void onCompanion(MinecraftServer server, CompanionOutcome fact) {
		if (!server.isSameThread() || server.overworld() == null || fact == null) return;
		UUID actor = fact.context().actor();
		ServerPlayer player = server.getPlayerList().getPlayer(actor);
		boolean eligible = AttunementGameplay.eligible(player);
		if (!eligible && !(fact instanceof CompanionOutcome.CatInvalidated)) return;
		EssenceSavedData saved = EssenceSavedData.get(server);
		var companions = COMPANIONS.computeIfAbsent(server, ignored -> new CompanionAchievementRules());
		if (companions.consume(fact, server.overworld().getGameTime(), eligible,
				saved.getPlayerData(actor).achievementProgress(), id -> award(player, id)))
			saved.setDirty();
	}

	public static void onFarming(MinecraftServer server, FarmingOutcome fact) {
		if (!server.isSameThread() || server.overworld() == null || fact == null) return;
		ServerPlayer player = server.getPlayerList().getPlayer(fact.context().actor());
		if (!AttunementGameplay.eligible(player)) return;
		EssenceSavedData saved = EssenceSavedData.get(server);
		var farming = FARMING.computeIfAbsent(server, ignored -> new FarmingAchievementRules());
		if (farming.consume(fact, server.overworld().getGameTime(), true,
				saved.getPlayerData(player.getUUID()).achievementProgress(), id -> award(player, id)))
			saved.setDirty();
	}

	public static void onGathering(MinecraftServer server, GatheringOutcome fact) {
		if (!server.isSameThread() || server.overworld() == null || fact == null) return;
		ServerPlayer player = server.getPlayerList().getPlayer(fact.context().actor());
		if (!AttunementGameplay.eligible(player)) return;
		EssenceSavedData saved = EssenceSavedData.get(server);
		var gathering = GATHERING.computeIfAbsent(server, ignored -> new GatheringAchievementRules());
		if (gathering.consume(fact, server.overworld().getGameTime(), true,
				saved.getPlayerData(player.getUUID()).achievementProgress(), id -> award(player, id)))
			saved.setDirty();
	}

	/**
	 * Acts only when this player object is the instance currently registered in the player list
	 * and the authoritative config is ready.
	 */
	private static void onEquipment(ServerPlayer player, EquipmentSnapshot equipment) {
		if (player.level().getServer().getPlayerList().getPlayer(player.getUUID()) != player
				|| !EssenceConfigManager.authoritativeReady()) return;
		observeEquipment(player, equipment, AttunementGameplay.eligible(player));
	}

	/**
	 * Checks four loadouts against fixed ids, where ids[i] pairs with matches[i]. Each observation
	 * is keyed by the formatted id (61 becomes "a061"), and a true return from
	 * progress.observeEquipment triggers the award. The saved data is marked dirty after every
	 * call.
	 */
	private static void observeEquipment(ServerPlayer player, EquipmentSnapshot equipment, boolean eligible) {
		EssenceSavedData saved = EssenceSavedData.get(player.level().getServer());
		AchievementProgress progress = saved.getPlayerData(player.getUUID()).achievementProgress();
		// The order must match the matches array below, so a new loadout needs an entry in both
		// arrays.
		int[] ids = {61, 72, 139, 166};
		boolean[] matches = {EquipmentRules.fullArmor(equipment), EquipmentRules.transcendentSetAndWeapon(equipment),
			EquipmentRules.transcendentGlaive(equipment), EquipmentRules.swordAndShield(equipment)};
		for (int i = 0; i < ids.length; i++)
			if (progress.observeEquipment(key(ids[i]), matches[i], eligible)) award(player, ids[i]);
		saved.setDirty();
	}

	/**
	 * Runs only on the server thread, for the currently registered player instance, once the
	 * authoritative config is ready. An ineligible player falls back to baseline. An eligible one
	 * has chapter and tier recorded, receives tier milestones on the first tier observation only,
	 * and then gets an equipment refresh.
	 */
	public static void reconcile(ServerPlayer player) {
		if (!player.level().getServer().isSameThread()
				|| player.level().getServer().getPlayerList().getPlayer(player.getUUID()) != player
				|| !EssenceConfigManager.authoritativeReady()) return;
		if (!AttunementGameplay.eligible(player)) {
			baseline(player);
			return;
		}
		EssenceSavedData saved = EssenceSavedData.get(player.level().getServer());
		PlayerEssenceData data = saved.getPlayerData(player.getUUID());
		data.achievementProgress().chapter(data.attunement().chapterId());
		// Read before observeTier so the first reconcile can be told apart from later ones.
		boolean initial = !data.achievementProgress().tierObserved();
		// The stored tier order is capped at 5, so an order of 7 is stored as 5. The milestone
		// call below receives the uncapped order.
		data.achievementProgress().observeTier(Math.min(5, data.getTier().order()));
		if (initial) ProgressionAchievementRules.tierMilestones(data.getTier().order(), id -> award(player, id));
		EquipmentObservations.refresh(player);
		saved.setDirty();
	}

	/**
	 * Records chapter, tier and equipment state without tier milestones, passing false as the
	 * eligibility for the equipment observation.
	 */
	public static void baseline(ServerPlayer player) {
		EssenceSavedData saved = EssenceSavedData.get(player.level().getServer());
		PlayerEssenceData data = saved.getPlayerData(player.getUUID());
		data.achievementProgress().chapter(data.attunement().chapterId());
		data.achievementProgress().observeTier(Math.min(5, data.getTier().order()));
		observeEquipment(player, EquipmentSnapshots.capture(player), false);
		saved.setDirty();
	}

	/**
	 * Zero-pads to three digits under Locale.ROOT so keys do not depend on the default locale: 7
	 * becomes "a007" and 136 becomes "a136".
	 */
	private static String key(int id) {
		return String.format(Locale.ROOT, "a%03d", id);
	}

	public static Identifier resource(int id) {
		return Identifier.fromNamespaceAndPath("essence_ascendance", "achievements/" + key(id));
	}

	/**
	 * Returns false when there is no advancement manager, no advancement for the id, or the
	 * advancement is already done. Otherwise it grants "achieved" and returns the result of that
	 * grant.
	 */
	private static boolean award(ServerPlayer player, int id) {
		ServerAdvancementManager manager = player.level().getServer().getAdvancements();
		AdvancementHolder advancement = manager == null ? null : manager.get(resource(id));
		if (advancement == null || player.getAdvancements().getOrStartProgress(advancement).isDone()) return false;
		return player.getAdvancements().award(advancement, "achieved");
	}

	/**
	 * Same checks as the id-based overload, but it grants DISSOLVED on EQUIVALENT_EXCHANGE.
	 */
	private static boolean award(ServerPlayer player) {
		ServerAdvancementManager manager = player.level().getServer().getAdvancements();
		AdvancementHolder advancement = manager == null ? null : manager.get(EQUIVALENT_EXCHANGE);
		if (advancement == null || player.getAdvancements().getOrStartProgress(advancement).isDone()) return false;
		return player.getAdvancements().award(advancement, DISSOLVED);
	}
}
