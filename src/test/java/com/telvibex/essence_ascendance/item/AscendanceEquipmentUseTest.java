/*
 * Runs each Ascendance equipment piece through commands on a host whose output goes to a buffer,
 * then checks both the printed lines and the player's state. Shield and ranged weapon read client
 * item properties, armour checks the full-set snapshot and the advancement line, and melee
 * compares Target's health before and after each attack.
 */
package com.telvibex.essence_ascendance.item;

import static org.junit.jupiter.api.Assertions.*;

import com.telvibex.essence_ascendance.client.ClientItemProperty2612;
import com.telvibex.essence_ascendance.equipment.EquipmentShieldService;
import com.telvibex.essence_ascendance.equipment.WeaponActionDamage;
import com.telvibex.essence_ascendance.gameplay.EquipmentSnapshots;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** The Ascendance shield, ranged weapon, armour and melee weapons as a player reaches them from the server console. */
class AscendanceEquipmentUseTest {
	/**
	 * Collects all host output; assertions search it and pass it as their failure message.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Main host;

	/**
	 * Starts a fresh host, joins the named player and runs each line, in order, as that player's
	 * command.
	 */
	private ServerPlayer start(String name, String... lines) throws Exception {
		host = Main.start(false, new PrintStream(out));
		ServerPlayer player = host.join(name);
		for (String line : lines) host.handle(name, line);
		return player;
	}

	@Test
	void useRaisesTheShieldWhichGuardsAfterTheRaiseDelay() throws Exception {
		ServerPlayer player = start("Guard", "give essence_ascendance:ascendance_shield", "use");
		assertTrue(out.toString().contains("Used 1 essence_ascendance:ascendance_shield: CONSUME"), out.toString());
		// BLOCKING reads 1 as soon as the shield is raised, yet guarding begins only after 5 more
		// ticks.
		assertEquals(1F, ClientItemProperty2612.BLOCKING.get(player.getMainHandItem(), null, player, 0));
		assertFalse(EquipmentShieldService.isGuarding(player));
		host.handle("Guard", "tick 5");
		assertTrue(EquipmentShieldService.isGuarding(player));
	}

	@Test
	void useDrawsTheRangedWeaponAndReleasingShootsAnArrow() throws Exception {
		ServerPlayer player = start("Archer", "give essence_ascendance:ascendance_ranged_weapon", "use", "tick 10");
		assertEquals(0.5F, ClientItemProperty2612.PULL.get(player.getMainHandItem(), null, player, 0), "half of the full draw");
		host.handle("Archer", "release");
		assertTrue(out.toString().contains("Released 1 essence_ascendance:ascendance_ranged_weapon after 10 ticks\nShot minecraft:arrow"), out.toString());
		assertFalse(player.isUsingItem());
	}

	@Test
	void usingEachArmourPieceWearsItAndAFullSetCounts() throws Exception {
		ServerPlayer player = start("Knight");
		// Each piece is given and then used from the main hand, so the hand ends empty.
		for (String piece : new String[] {"helmet", "chestplate", "leggings", "boots"}) {
			host.handle("Knight", "give essence_ascendance:ascendance_" + piece);
			host.handle("Knight", "use");
		}
		host.handle("Knight", "tick");
		assertTrue(player.getMainHandItem().isEmpty());
		assertTrue(EquipmentSnapshots.capture(player).fullFunctionalArmor());
		assertTrue(out.toString().contains("Knight has made the advancement [Suit Up]"), out.toString());
	}

	@Test
	void theSwordHitsHarderThanABareHandAndTheGlaiveCarriesTheSameAttack() throws Exception {
		// Twenty ticks pass before each attack; the bare hand takes Target from 20 to 19 and the
		// sword from 19 to 15, so 1 and 4 damage.
		ServerPlayer player = start("Fighter", "join Target", "tick 20", "attack Target",
				"give essence_ascendance:ascendance_sword", "tick 20", "attack Target");
		assertTrue(out.toString().contains("Attacked Target with 0 minecraft:air: health 20.0 -> 19.0"), out.toString());
		assertTrue(out.toString().contains("Attacked Target with 1 essence_ascendance:ascendance_sword: health 19.0 -> 15.0"), out.toString());
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AscendanceEquipmentContent.GLAIVE.get()));
		// The 4.0 equals the 4 health the sword took off Target above.
		assertEquals(4.0, WeaponActionDamage.snapshot(player).damage(), "the glaive's stab starts from its attack damage");
	}
}
