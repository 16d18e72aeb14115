package com.telvibex.essence_ascendance.movement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvibex.essence_ascendance.config.PostureBalanceSettings;
import com.telvibex.essence_ascendance.data.EssenceSavedData;
import com.telvibex.essence_ascendance.lifecycle.PlayerRuntimeLifecycleService;
import com.telvibex.essence_ascendance.network.AttunementMovementIntentPayload;
import com.telvibex.essence_ascendance.network.MovementAbilityInputPayload;
import com.telvibex.essence_ascendance.skill.SkillIds;
import com.telvibex.essence_ascendance.tier.AscendanceTiers;

import java.io.OutputStream;
import java.io.PrintStream;

import dev.architectury.networking.NetworkManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class MovementAbilityTest {
    private static ServerPlayer player(String name) throws Exception {
        return Main.start(false, new PrintStream(OutputStream.nullOutputStream())).join(name);
    }

    @Test
    void surfaceTensionKeepsASprinterFromSinkingIntoOpenWaterOnTheServerTick() throws Exception {
        ServerPlayer player = player("Strider");
        var data = EssenceSavedData.get(player.level().getServer()).getPlayerData(player.getUUID());
        data.setTier(AscendanceTiers.DORMANT);
        player.level().setBlock(new BlockPos(0, 63, 0), Blocks.WATER.defaultBlockState(), 3);
        player.setPos(0.5D, 64.0D, 0.5D);
        player.setSprinting(true);
        player.setDeltaMovement(new Vec3(0.2D, -0.3D, 0.0D));
        player.level().getServer().tickServer();
        assertEquals(-0.3D, player.getDeltaMovement().y);
        data.setSkillRank(SkillIds.SURFACE_TENSION, 1);
        player.level().getServer().tickServer();
        assertEquals(new Vec3(0.2D, 0.0D, 0.0D), player.getDeltaMovement());
    }

    @Test
    void reportedInputAndIntentReachTheServerAndADeathClearsThem() throws Exception {
        ServerPlayer player = player("Runner");
        NetworkManager.setClientPlayer(player);
        NetworkManager.sendToServer(new MovementAbilityInputPayload(new MovementAbilityInput(0x1FF)));
        NetworkManager.sendToServer(new AttunementMovementIntentPayload(true));
        player.level().getServer().tickServer();
        assertTrue(MovementAbilityService.held(player, 4, 5));
        // Thrust needs wings, which no skill grants.
        assertFalse(FlightAbilityService.thrusting(player));
        PlayerMotionTracker.track(player, new PostureBalanceSettings.Movement(8.0D, 5));
        assertTrue(PlayerMotionTracker.sample(player).discontinuity());
        player.setPos(player.getX() + 0.3D, player.getY(), player.getZ());
        player.level().getServer().tickServer();
        PlayerMotionTracker.Sample walk = PlayerMotionTracker.sample(player);
        assertFalse(walk.discontinuity());
        assertTrue(walk.intentional());
        assertEquals(0.3D, PlayerMotionTracker.velocity(player).x, 1e-9);
        player.setPos(player.getX() + 20.0D, player.getY(), player.getZ());
        player.level().getServer().tickServer();
        assertTrue(PlayerMotionTracker.sample(player).discontinuity());
        PlayerRuntimeLifecycleService.onDeath(player);
        assertFalse(MovementAbilityService.held(player, 4, 5));
    }
}
