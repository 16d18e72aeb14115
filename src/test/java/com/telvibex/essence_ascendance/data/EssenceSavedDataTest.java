/*
 * Round-trips EssenceSavedData through NBT using a DimensionDataStorage backed by an in-memory
 * map. A second storage over the same map reloads what saveAll wrote. It also checks reservoir
 * channelling. The reservoir holds essence as units, 1,000,000 per whole essence, and only whole
 * essence can move to the available balance.
 */
package com.telvibex.essence_ascendance.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvibex.essence_ascendance.essence.EssenceTypes;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.storage.DimensionDataStorage;
import org.junit.jupiter.api.Test;

class EssenceSavedDataTest {
	private static final Identifier OFFENSE = EssenceTypes.OFFENSE.id();
	private final UUID player = UUID.randomUUID();

	@Test
	void stateSurvivesSaveAndLoadThroughNbt() {
		Map<String, CompoundTag> files = new HashMap<>();
		// The map stands for the save files: saveAll writes into it, and the second storage below
		// reads it back.
		DimensionDataStorage storage = new DimensionDataStorage(files);
		EssenceSavedData saved = storage.computeIfAbsent(EssenceSavedData.TYPE);
		// 7,500,000 units is seven and a half essence.
		assertTrue(saved.reservoirs().credit(player, Map.of(OFFENSE, BigInteger.valueOf(7_500_000L)), ReservoirService.NONE));
		PlayerEssenceData data = saved.getPlayerData(player);
		data.setCrucibleChannelSelection(5);
		data.achievementProgress().observeTier(3);
		data.setSkillRank(OFFENSE, 2);
		data.completeMilestone(OFFENSE);
		storage.saveAll();

		EssenceSavedData loaded = new DimensionDataStorage(files).computeIfAbsent(EssenceSavedData.TYPE);
		PlayerEssenceData again = loaded.existingPlayerData(player);
		assertEquals(5, again.crucibleChannelSelection());
		// The single setCrucibleChannelSelection call took the revision from 0 to 1, and that
		// value survives the reload.
		assertEquals(1L, again.crucibleChannelSelectionRevision());
		assertTrue(again.achievementProgress().tierObserved());
		assertEquals(Map.of(OFFENSE, 2), again.skillRanks());
		assertTrue(again.completedMilestones().contains(OFFENSE));
		assertEquals(saved.reservoirs().read(player), loaded.reservoirs().read(player));
		// whole drops the fraction: 7,500,000 units read as 7.
		assertEquals(BigInteger.valueOf(7), loaded.reservoirs().read(player).whole(OFFENSE));
	}

	@Test
	void channellingMovesWholeEssenceFromTheReservoirToAvailable() {
		EssenceSavedData saved = new DimensionDataStorage(new HashMap<>()).computeIfAbsent(EssenceSavedData.TYPE);
		saved.reservoirs().credit(player, Map.of(OFFENSE, BigInteger.valueOf(3_000_000L)), ReservoirService.NONE);
		// 3,000,000 units hold only 3 whole essence, so asking for 4 is refused outright.
		assertFalse(saved.reservoirs().channel(player, Map.of(OFFENSE, 4L)));
		// Taking 2 leaves 1,000,000 units, adds 2 to available, and moves nexusRevision to 1.
		assertTrue(saved.reservoirs().channel(player, Map.of(OFFENSE, 2L)));
		PlayerEssenceData data = saved.existingPlayerData(player);
		assertEquals(2L, data.getAvailable(OFFENSE));
		assertEquals(1L, data.nexusRevision());
		assertEquals(BigInteger.valueOf(1_000_000L), data.reservoirUnits(OFFENSE));
	}
}
