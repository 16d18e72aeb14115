/*
 * Checks that Ore Sight sends a player the latent ore near them only on survey ticks, when the
 * tick count is a multiple of 20. Surveys are read back from the player's network inbox, with the
 * newest one counting.
 */
package com.telvibex.essence_ascendance.network;

import static org.junit.jupiter.api.Assertions.*;

import com.telvibex.essence_ascendance.data.EssenceSavedData;
import com.telvibex.essence_ascendance.infuser.EssenceInfuserContent;
import com.telvibex.essence_ascendance.skill.SkillIds;
import com.telvibex.essence_ascendance.tier.AscendanceTiers;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;

import dev.architectury.networking.NetworkManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class GatheringSurveySyncTest {
	/**
	 * Keeps the ore list of the newest survey payload, or an empty list when none was sent.
	 */
	private static List<BlockPos> lastSurvey(ServerPlayer player) {
		return NetworkManager.inbox(player).stream().filter(GatheringSurveySyncService.Payload.class::isInstance)
				.map(p -> ((GatheringSurveySyncService.Payload) p).ores()).reduce((a, b) -> b).orElse(List.of());
	}

	@Test
	void oreSightSendsTheOreInRangeOnTheSurveyTick() throws Exception {
		ServerPlayer player = Main.start(false, new PrintStream(OutputStream.nullOutputStream())).join("Surveyor");
		var data = EssenceSavedData.get(player.level().getServer()).getPlayerData(player.getUUID());
		data.setTier(AscendanceTiers.DORMANT);
		BlockPos ore = player.blockPosition().offset(1, -2, 0);
		player.level().setBlock(ore, EssenceInfuserContent.LATENT_ORE.get().defaultBlockState(), 3);
		while (player.tickCount % 20 != 0) player.level().getServer().tickServer();
		// Called directly on a survey tick, but the player has no Ore Sight yet, so nothing is
		// sent.
		GatheringSurveySyncService.syncIfNeeded(player);
		assertEquals(List.of(), lastSurvey(player), "no survey without Ore Sight");
		data.setSkillRank(SkillIds.ORE_SIGHT, 1);
		// One tick later the count is no longer a multiple of 20, so gaining the skill sends
		// nothing yet.
		player.level().getServer().tickServer();
		assertEquals(List.of(), lastSurvey(player), "only once a second");
		// The do-while ticks at least once and stops on the next multiple of 20, when the server
		// sends the ore placed one block east and two blocks down.
		do player.level().getServer().tickServer(); while (player.tickCount % 20 != 0);
		assertEquals(List.of(ore), lastSurvey(player));
	}
}
