/*
 * Drives a live server started through Main.start to test the two-handed rules, the glaive stab,
 * nested hand-edit brackets, weapon-tagged damage and shield guarding, with each test joining its
 * own named player. The hold helper puts items in both hands, runs one server tick and then reads
 * TwoHandedEquipmentService.decision, so its results reflect the state after that tick. A decision
 * carries a status and the twoHanded and offhandUse flags. validateAttack and
 * EquipmentShieldService.canGuard are checked against the same held items, so all three views must
 * agree.
 */
package com.telvibex.essence_ascendance.equipment;

import static org.junit.jupiter.api.Assertions.*;

import com.telvibex.essence_ascendance.item.AscendanceEquipmentContent;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class GlaiveAndTwoHandedTest {
	/**
	 * Mob used as a target in the world. Its hand accessors always report an empty hand and ignore
	 * edits, so it never holds equipment. TYPE is registered once, when the class is first
	 * initialised, and getType returns it for every instance.
	 */
	static class Hostile extends Mob implements Enemy {
		static final EntityType<Hostile> TYPE = Registry.register(BuiltInRegistries.ENTITY_TYPE,
				Identifier.withDefaultNamespace("husk"), new EntityType<>(MobCategory.MONSTER, 8));
		Hostile(Level level) { super(level); }
		@Override public EntityType<?> getType() { return TYPE; }
		@Override public ItemStack getItemInHand(InteractionHand hand) { return ItemStack.EMPTY; }
		@Override public void setItemInHand(InteractionHand hand, ItemStack stack) { }
	}

	/**
	 * Both hands are set before the tick so the service sees the final pair in one evaluation. The
	 * decision is read only after the tick, because the tick is what lets the service react to the
	 * change.
	 */
	private static TwoHandedEquipmentService.Decision hold(ServerPlayer player, ItemStack main, ItemStack off) {
		player.setItemInHand(InteractionHand.MAIN_HAND, main);
		player.setItemInHand(InteractionHand.OFF_HAND, off);
		player.level().getServer().tickServer();
		return TwoHandedEquipmentService.decision(player);
	}

	@Test
	void aTwoHandedGlaiveRefusesTheOffHandWithAWarningWhileASwordKeepsIt() throws Exception {
		// Server output is captured so the refusal warning can be checked at the end. That check
		// passes on either the translation key or the rendered text.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ServerPlayer player = Main.start(false, new PrintStream(out)).join("Twohand");
		var glaive = AscendanceEquipmentContent.GLAIVE.get();
		var shield = AscendanceEquipmentContent.SHIELD.get();
		// A glaive with a shield in the off hand is refused on every path: the status is
		// INCOMPATIBLE, the off hand is unused, attacks fail validation and the shield cannot
		// guard.
		var refused = hold(player, new ItemStack(glaive), new ItemStack(shield));
		assertEquals(TwoHandedEquipmentService.Status.INCOMPATIBLE, refused.status());
		assertFalse(refused.offhandUse());
		assertFalse(TwoHandedEquipmentService.validateAttack(player));
		assertFalse(EquipmentShieldService.canGuard(player, player.getOffhandItem()), "a two-handed glaive keeps the shield from guarding");
		assertTrue(out.toString().contains("incompatible_offhand") || out.toString().contains("two-handed weapon"), out.toString());
		// Emptying the off hand makes the same glaive compatible and two-handed, and attacks
		// validate again.
		var alone = hold(player, new ItemStack(glaive), ItemStack.EMPTY);
		assertEquals(TwoHandedEquipmentService.Status.COMPATIBLE, alone.status());
		assertTrue(alone.twoHanded());
		assertTrue(TwoHandedEquipmentService.validateAttack(player));
		// A one-handed sword keeps the shield usable, which shows the refusal comes from the
		// glaive being two-handed.
		var sword = hold(player, new ItemStack(AscendanceEquipmentContent.SWORD.get()), new ItemStack(shield));
		assertEquals(TwoHandedEquipmentService.Status.COMPATIBLE, sword.status());
		assertFalse(sword.twoHanded());
		assertTrue(sword.offhandUse());
		assertTrue(EquipmentShieldService.canGuard(player, player.getOffhandItem()));
	}

	@Test
	void aGlaiveStabAdvancesOverTicksHitsTheMobInFrontAndWearsTheGlaive() throws Exception {
		ServerPlayer player = Main.start(false, new PrintStream(ByteArrayOutputStream.nullOutputStream())).join("Stabber");
		var server = player.level().getServer();
		player.setPos(0.5, 64, 0.5);
		Hostile hostile = new Hostile(player.level());
		// The hostile stands two blocks along +z from the player, inside the glaive's reach but
		// not touched on the tick the stab starts.
		hostile.setPos(0.5, 64, 2.5);
		player.level().addFreshEntity(hostile);
		ItemStack glaive = new ItemStack(AscendanceEquipmentContent.GLAIVE.get());
		float health = hostile.getHealth();
		hold(player, glaive, ItemStack.EMPTY);
		// use is expected to return FAIL, and health is still unchanged straight afterwards, so
		// any damage can only come from later ticks.
		assertEquals(InteractionResult.FAIL, glaive.getItem().use(player.level(), player, InteractionHand.MAIN_HAND));
		assertEquals(health, hostile.getHealth(), "the blade has not reached the mob yet");
		// The loop ticks at most 20 times and stops on the first health change. The damage value
		// of 1 therefore counts exactly one landed stab.
		for (int tick = 0; tick < 20 && hostile.getHealth() == health; tick++) server.tickServer();
		assertTrue(hostile.getHealth() < health);
		assertEquals(1, glaive.getDamageValue(), "the landed stab wears the glaive once");
	}
	@Test
	void handEditsInsideNestedBracketsWaitForTheOutermostEnd() throws Exception {
		ServerPlayer player = Main.start(false, new PrintStream(ByteArrayOutputStream.nullOutputStream())).join("Bracket");
		hold(player, new ItemStack(AscendanceEquipmentContent.GLAIVE.get()), ItemStack.EMPTY);
		// Two begin calls nest, and the off-hand edit lands inside both. After the first end the
		// depth is still one, so the decision stays PENDING. Only the outermost end re-evaluates,
		// and it reports INCOMPATIBLE without needing a tick.
		TwoHandedEquipmentService.begin(player);
		TwoHandedEquipmentService.begin(player);
		player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(AscendanceEquipmentContent.SHIELD.get()));
		TwoHandedEquipmentService.end(player);
		assertEquals(TwoHandedEquipmentService.Status.PENDING, TwoHandedEquipmentService.decision(player).status());
		TwoHandedEquipmentService.end(player);
		assertEquals(TwoHandedEquipmentService.Status.INCOMPATIBLE, TwoHandedEquipmentService.decision(player).status());
	}

	@Test
	void onlyTheRunningActionHitsOwnDirectDamageCarriesTheSnapshotWeapon() throws Exception {
		ServerPlayer player = Main.start(false, new PrintStream(ByteArrayOutputStream.nullOutputStream())).join("Striker");
		hold(player, new ItemStack(AscendanceEquipmentContent.GLAIVE.get()), ItemStack.EMPTY);
		// The offense is snapshotted before the hit, so the weapon it carries is the one held when
		// the action started.
		WeaponActionDamage.Offense offense = WeaponActionDamage.snapshot(player);
		ItemStack[] seen = new ItemStack[2];
		// The override records which weapon is attached to the incoming source and to a fresh
		// DamageSource built from the same player. Only the source produced by
		// WeaponActionDamage.hit should carry a weapon.
		Hostile target = new Hostile(player.level()) {
			@Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
				seen[0] = WeaponActionDamage.weapon(source);
				seen[1] = WeaponActionDamage.weapon(new DamageSource(this, player));
				return super.hurtServer(level, source, amount);
			}
		};
		assertTrue(WeaponActionDamage.hit(player, target, offense, 1.0, false, new Vec3(0, 0, 1)).accepted());
		assertSame(offense.weapon(), seen[0]);
		assertNull(seen[1]);
		// A plain direct DamageSource from the player carries no weapon, so ordinary melee damage
		// is never mistaken for an action hit.
		assertNull(WeaponActionDamage.weapon(new DamageSource(player, player)));
	}

	@Test
	void aRaisedShieldGuardsAfterTheRaiseDelayAndIsLoweredWhenWornOut() throws Exception {
		ServerPlayer player = Main.start(false, new PrintStream(ByteArrayOutputStream.nullOutputStream())).join("Guard");
		ItemStack shield = new ItemStack(AscendanceEquipmentContent.SHIELD.get());
		hold(player, ItemStack.EMPTY, shield);
		// The raise starts here. After four ticks the shield is not yet guarding, and it guards
		// from the fifth tick on.
		player.startUsingItem(InteractionHand.OFF_HAND);
		for (int i = 0; i < 4; i++) player.level().getServer().tickServer();
		assertFalse(EquipmentShieldService.isGuarding(player));
		player.level().getServer().tickServer();
		assertTrue(EquipmentShieldService.isGuarding(player));
		// A maximum damage of 8 with damage 8 leaves the shield worn out, and the next tick ends
		// its use.
		shield.set(DataComponents.MAX_DAMAGE, 8);
		shield.setDamageValue(8);
		player.level().getServer().tickServer();
		assertFalse(player.isUsingItem());
	}
}
