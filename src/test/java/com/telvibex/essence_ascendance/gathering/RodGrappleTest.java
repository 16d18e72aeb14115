/*
 * Drives the fishing rod grapple and the bite timer logic of AscendanceFishingService through
 * RodHook and Timers, which implement the access interfaces directly. attachedHook boots the mod
 * and loads the config from a temporary directory. It then places a stone wall in front of a
 * player holding the mod's rod, attaches a hook to the wall, arms the press and puts the rod in
 * use. The grapple tests then feed held input and attachment ticks. The timer test simulates
 * vanilla's countdown between beforeBiteTick and afterBiteTick.
 */
package com.telvibex.essence_ascendance.gathering;

import static org.junit.jupiter.api.Assertions.*;

import com.telvibex.essence_ascendance.EssenceAscendance;
import com.telvibex.essence_ascendance.config.EssenceConfigManager;
import com.telvibex.essence_ascendance.equipment.EquipmentFishingRodService;
import com.telvibex.essence_ascendance.equipment.EquipmentTier;
import com.telvibex.essence_ascendance.item.AscendanceEquipmentContent;
import com.telvibex.essence_ascendance.network.RodForcePayload;
import com.telvibex.essence_ascendance.data.EssenceSavedData;
import com.telvibex.essence_ascendance.skill.SkillIds;
import com.telvibex.essence_ascendance.tier.AscendanceTiers;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RodGrappleTest {
	/** What the fishing-hook mixin adds to the hook, which the host does not apply. */
	static final class RodHook extends net.minecraft.world.entity.projectile.FishingHook implements RodHookAccess {
		/**
		 * All rod state lives in this field, and the access methods read from it.
		 */
		final RodAttachmentState state = new RodAttachmentState();
		/**
		 * Holds 1 for a main-hand cast, 2 for the off hand, and 0 before initialization.
		 */
		int hand;
		/**
		 * Holds 0 while unattached, 1 once attached to a block, and 2 once attached to an entity.
		 */
		int attachment;

		RodHook(Player player, Level level) { super(player, level, 0, 0); }
		public RodAttachmentState essenceAscendance$rodState() { return state; }
		public int essenceAscendance$rodHand() { return hand; }
		/**
		 * Read from the cast context, so the tier is only available after
		 * essenceAscendance$initializeRod.
		 */
		public EquipmentTier essenceAscendance$rodTier() { return state.castContext.itemTier(); }
		public int essenceAscendance$attachment() { return attachment; }
		public Vec3 essenceAscendance$anchorPosition() { return state.anchor; }
		public void essenceAscendance$initializeRod(InteractionHand h, ItemStack stack, EquipmentFishingRodService.Context context) {
			state.cast(h, stack, context);
			hand = h == InteractionHand.MAIN_HAND ? 1 : 2;
		}
		public void essenceAscendance$attachBlock(BlockHitResult hit) {
			state.anchorBlock = hit.getBlockPos();
			// The block state at the hit is stored alongside its position, and the exact hit point
			// becomes the anchor.
			state.anchorGeometry = level().getBlockState(hit.getBlockPos());
			state.anchor = hit.getLocation();
			attachment = 1;
		}
		public void essenceAscendance$attachEntity(Entity target) { setHookedEntity(target); attachment = 2; }
	}

	/** The bite timers the fishing-hook mixin reaches on the hook, which the host does not apply. */
	static final class Timers implements GatheringFishingHookAccess {
		/**
		 * The current timers, plus their values as captured before each tick.
		 */
		int nibble, lured, hooked, nibbleBefore, lureBefore, hookBefore;
		/**
		 * The fractional remainders the service carries from one tick to the next.
		 */
		double lureCarry, hookCarry, reelCarry;

		public int essenceAscendance$nibble() { return nibble; }
		public void essenceAscendance$setNibble(int ticks) { nibble = ticks; }
		public int essenceAscendance$timeUntilLured() { return lured; }
		public void essenceAscendance$setTimeUntilLured(int ticks) { lured = ticks; }
		public int essenceAscendance$timeUntilHooked() { return hooked; }
		public void essenceAscendance$setTimeUntilHooked(int ticks) { hooked = ticks; }
		public int essenceAscendance$lureBefore() { return lureBefore; }
		public void essenceAscendance$setLureBefore(int ticks) { lureBefore = ticks; }
		public int essenceAscendance$hookBefore() { return hookBefore; }
		public void essenceAscendance$setHookBefore(int ticks) { hookBefore = ticks; }
		public int essenceAscendance$nibbleBefore() { return nibbleBefore; }
		public void essenceAscendance$setNibbleBefore(int ticks) { nibbleBefore = ticks; }
		public double essenceAscendance$lureCarry() { return lureCarry; }
		public void essenceAscendance$setLureCarry(double value) { lureCarry = value; }
		public double essenceAscendance$hookCarry() { return hookCarry; }
		public void essenceAscendance$setHookCarry(double value) { hookCarry = value; }
		public double essenceAscendance$reelCarry() { return reelCarry; }
		public void essenceAscendance$setReelCarry(double value) { reelCarry = value; }
	}

	private static RodHook attachedHook(Path dir) throws Exception {
		// Init, config load and payload registration all run before the server and the rod are
		// created.
		EssenceAscendance.init();
		EssenceConfigManager.load(dir);
		RodForcePayload.init();
		MinecraftServer server = new MinecraftServer();
		ServerPlayer player = new ServerPlayer(server, server.overworld(), "Rod", PermissionSet.NO_PERMISSIONS,
				new PrintStream(OutputStream.nullOutputStream()));
		player.setPos(0.5, 64, 0.5);
		// The wall sits at z=5, ahead of the player at z=0.5, so a pull toward the anchor raises
		// the z velocity.
		BlockPos wall = new BlockPos(0, 65, 5);
		server.overworld().setBlock(wall, Blocks.STONE.defaultBlockState(), 3);
		ItemStack rod = new ItemStack(AscendanceEquipmentContent.FISHING_ROD.get());
		EquipmentFishingRodService.refreshNativeDurability(rod);
		player.setItemInHand(InteractionHand.MAIN_HAND, rod);

		RodHook hook = new RodHook(player, server.overworld());
		hook.essenceAscendance$initializeRod(InteractionHand.MAIN_HAND, rod, EquipmentFishingRodService.context(player, rod));
		// The hit point at z=4.975 lies on the wall's north face.
		hook.essenceAscendance$attachBlock(new BlockHitResult(new Vec3(0.5, 65.5, 4.975), Direction.NORTH, wall, false));
		assertTrue(AscendanceFishingService.valid(player, hook));
		assertFalse(hook.state.press(), "the first press waits for a release");
		// A release followed by a press arms the pull.
		hook.state.release();
		assertTrue(hook.state.press());
		// Using the item keeps the rod in use while the pull runs.
		player.startUsingItem(InteractionHand.MAIN_HAND);
		return hook;
	}

	@Test
	void attachedHookPullsWhileHeldWearsTheRodAndReelsOnRelease(@TempDir Path dir) throws Exception {
		RodHook hook = attachedHook(dir);
		ServerPlayer player = (ServerPlayer) hook.getPlayerOwner();
		ItemStack rod = hook.state.castStack;
		var policy = EssenceConfigManager.get().fishingRodBalance();
		// Runs one full wear interval of held input, with each attachment tick followed by a
		// server tick.
		for (int tick = 0; tick < policy.wearIntervalTicks(); tick++) {
			AscendanceFishingService.heldInput(player, hook.getId(), true);
			AscendanceFishingService.tickAttachment(hook, hook);
			assertFalse(hook.isRemoved());
			player.level().getServer().tickServer();
		}
		assertTrue(player.getDeltaMovement().z > 0, "pulled towards the anchor");
		// Exactly one interval's worth of wear was applied to the rod.
		assertEquals(policy.wearPerInterval(), rod.getDamageValue());

		AscendanceFishingService.heldInput(player, hook.getId(), false);
		// Letting go reels in: the hook is removed and the player no longer has a fishing hook.
		assertTrue(hook.isRemoved());
		assertNull(player.fishing);
	}

	@Test
	void aPullWithNoHeldInputEverReportedEnds(@TempDir Path dir) throws Exception {
		RodHook hook = attachedHook(dir);
		// A tick with no held input ever reported ends the pull at once.
		AscendanceFishingService.tickAttachment(hook, hook);
		assertTrue(hook.isRemoved());
	}

	@Test
	void biteTimersRunAtTheFishingMultiplierTimesAnEffectiveFishingInstinctButStillRunOutInVanilla() throws Exception {
		Timers timers = new Timers();
		timers.lured = 100;
		timers.hooked = 3;
		for (int tick = 0; tick < 2; tick++) {
			// Each tick wraps the vanilla decrement between beforeBiteTick and afterBiteTick.
			AscendanceFishingService.beforeBiteTick(timers);
			timers.lured--;
			timers.hooked--;
			timers.nibble = tick == 0 ? 30 : timers.nibble;
			// With a null player, 1.5 is the whole rate.
			AscendanceFishingService.afterBiteTick(timers, null, 1.5);
		}
		assertEquals(97, timers.lured, "two ticks at 1.5 take three off");
		// hooked goes from 3 to 1 rather than to 0, so the extra speed never runs it out and
		// vanilla is left to do that.
		assertEquals(1, timers.hooked, "left for vanilla to run out");
		assertEquals(30, timers.nibble, "a timer set afresh is not counted");

		ServerPlayer angler = Main.start(false, new PrintStream(OutputStream.nullOutputStream())).join("Angler");
		var data = EssenceSavedData.get(angler.level().getServer()).getPlayerData(angler.getUUID());
		data.setSkillRank(SkillIds.FISHING_INSTINCT, 1);
		// The first round runs without a tier and the second with DORMANT, so the rank alone is
		// compared with an effective skill.
		for (int tier = 0; tier < 2; tier++) {
			if (tier == 1) data.setTier(AscendanceTiers.DORMANT);
			// Timers and carries are reset every round, so the first round's fractions do not leak
			// into the second.
			timers.lured = timers.hooked = 1000;
			timers.lureCarry = timers.hookCarry = 0;
			for (int tick = 0; tick < 10; tick++) {
				AscendanceFishingService.beforeBiteTick(timers);
				timers.lured--;
				timers.hooked--;
				AscendanceFishingService.afterBiteTick(timers, angler, 1.0);
			}
			// Without a tier, ten ticks at 1.0 take exactly ten off.
			if (tier == 0) assertEquals(990, timers.lured, "owned but not effective without a tier");
			else assertTrue(timers.lured < 990 && timers.hooked < 990, "an effective Fishing Instinct speeds both");
		}
	}
}
