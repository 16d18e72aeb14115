/*
 * Drives movement abilities through server ticks, client payloads and a full client host. The
 * checks cover surface tension, reported input and intent, motion tracking samples, clearing on
 * death, and a sprint session built from held keys. Several pieces of shared static state are
 * changed along the way, such as the MovementOutcomes listener, the client player, the environment
 * and the client balance state. The last test puts each of them back in a finally block, so that
 * later tests are not affected.
 */
package com.telvibex.essence_ascendance.movement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvibex.essence_ascendance.attunement.AttunementGameplay;
import com.telvibex.essence_ascendance.client.RuntimeBalanceClientState;
import com.telvibex.essence_ascendance.config.PostureBalanceSettings;
import com.telvibex.essence_ascendance.data.EssenceSavedData;
import com.telvibex.essence_ascendance.gameplay.MovementOutcome;
import com.telvibex.essence_ascendance.gameplay.MovementOutcomes;
import com.telvibex.essence_ascendance.lifecycle.PlayerRuntimeLifecycleService;
import com.telvibex.essence_ascendance.network.AttunementMovementIntentPayload;
import com.telvibex.essence_ascendance.network.MovementAbilityInputPayload;
import com.telvibex.essence_ascendance.skill.SkillIds;
import com.telvibex.essence_ascendance.tier.AscendanceTiers;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import dev.architectury.networking.NetworkManager;
import dev.architectury.platform.Platform;
import dev.architectury.utils.Env;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;

import net.minecraft.core.BlockPos;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class MovementAbilityTest {
    /**
     * Starts a server with its output discarded and joins a player under the given name.
     */
    private static ServerPlayer player(String name) throws Exception {
        return Main.start(false, new PrintStream(OutputStream.nullOutputStream())).join(name);
    }

    @Test
    void surfaceTensionKeepsASprinterFromSinkingIntoOpenWaterOnTheServerTick() throws Exception {
        ServerPlayer player = player("Strider");
        var data = EssenceSavedData.get(player.level().getServer()).getPlayerData(player.getUUID());
        data.setTier(AscendanceTiers.DORMANT);
        // Water one block below the feet, at y 63, with the player standing at y 64.
        player.level().setBlock(new BlockPos(0, 63, 0), Blocks.WATER.defaultBlockState(), 3);
        player.setPos(0.5D, 64.0D, 0.5D);
        player.setSprinting(true);
        player.setDeltaMovement(new Vec3(0.2D, -0.3D, 0.0D));
        player.level().getServer().tickServer();
        // Without the skill, the server tick leaves the downward speed of -0.3 untouched.
        assertEquals(-0.3D, player.getDeltaMovement().y);
        data.setSkillRank(SkillIds.SURFACE_TENSION, 1);
        player.level().getServer().tickServer();
        // With Surface Tension at rank 1, the next tick zeroes only the vertical speed and keeps
        // the 0.2 horizontal.
        assertEquals(new Vec3(0.2D, 0.0D, 0.0D), player.getDeltaMovement());
    }

    @Test
    void reportedInputAndIntentReachTheServerAndADeathClearsThem() throws Exception {
        ServerPlayer player = player("Runner");
        NetworkManager.setClientPlayer(player);
        // Both payloads are queued as if sent by the client and are handled on the next server
        // tick.
        NetworkManager.sendToServer(new MovementAbilityInputPayload(new MovementAbilityInput(0x1FF)));
        NetworkManager.sendToServer(new AttunementMovementIntentPayload(true));
        player.level().getServer().tickServer();
        assertTrue(MovementAbilityService.held(player, 4, 5));
        // Thrust needs wings, which no skill grants.
        assertFalse(FlightAbilityService.thrusting(player));
        PlayerMotionTracker.track(player, new PostureBalanceSettings.Movement(8.0D, 5));
        // The first sample after tracking starts has no earlier position, so it counts as a
        // discontinuity.
        assertTrue(PlayerMotionTracker.sample(player).discontinuity());
        player.setPos(player.getX() + 0.3D, player.getY(), player.getZ());
        player.level().getServer().tickServer();
        PlayerMotionTracker.Sample walk = PlayerMotionTracker.sample(player);
        assertFalse(walk.discontinuity());
        // A 0.3-block step is continuous, and it counts as intentional because the intent payload
        // reported true.
        assertTrue(walk.intentional());
        assertEquals(0.3D, PlayerMotionTracker.velocity(player).x, 1e-9);
        player.setPos(player.getX() + 20.0D, player.getY(), player.getZ());
        player.level().getServer().tickServer();
        // A 20-block jump in one tick is reported as a discontinuity, while the 0.3 step was not.
        assertTrue(PlayerMotionTracker.sample(player).discontinuity());
        PlayerRuntimeLifecycleService.onDeath(player);
        // The death hook clears the held input that was reported earlier.
        assertFalse(MovementAbilityService.held(player, 4, 5));
    }

    /** From the client start: held movement keys report the intent and the keys, so a sprinting player has a sprint session. */
    @Test
    @SuppressWarnings("unchecked")
    void aClientHoldingMovementKeysReportsItsIntentAndKeysSoItsSprintHasASession() throws Exception {
        // Starts a client with its own server and finds the joined player on that server.
        var host = net.minecraft.client.main.Main.start(false, "Dasher", new PrintStream(OutputStream.nullOutputStream()));
        ServerPlayer player = host.server().server().getPlayerList().getPlayerByName("Dasher");
        Field listener = MovementOutcomes.class.getDeclaredField("listener");
        listener.setAccessible(true);
        // Keeps the registered listener so that finally can restore it before the collector
        // replaces it.
        BiConsumer<Object, Object> registered = (BiConsumer<Object, Object>) listener.get(null);
        List<Object> facts = new ArrayList<>();
        listener.set(null, (BiConsumer<Object, Object>) (server, fact) -> facts.add(fact));
        Options keys = Minecraft.getInstance().options;
        try {
            var data = EssenceSavedData.get(player.level().getServer()).getPlayerData(player.getUUID());
            data.setTier(AscendanceTiers.DORMANT);
            data.setSkillRank(SkillIds.MOMENTUM_VAULT, 1);
            player.setSprinting(true);
            // The keys are pressed through the client options, so the client reports them itself
            // on its ticks.
            keys.keyUp.setDown(true);
            keys.keyJump.setDown(true);
            // Each round moves the player 0.25 east, reports the move, then ticks the client host.
            for (int i = 0; i < 12; i++) {
                Vec3 before = player.position();
                player.setPos(before.add(0.25D, 0.0D, 0.0D));
                // The player's own move, as the movement mixin hands it on.
                MovementOutcomes.moved(player, before, "minecraft:overworld");
                host.handle("tick");
                // The keys are sent when they change: jump is the thrust bit.
                if (i == 1) assertTrue(MovementAbilityService.held(player, FlightAbilityService.THRUST, 5));
            }
            // The first move comes before the intent reaches the server; reported again while the key is held,
            // it keeps one session whose path is the other eleven moves.
            assertEquals(2.75D, ((MovementOutcome.Sprint) facts.getLast()).horizontalPath(), 1e-9, facts::toString);
            keys.keyUp.setDown(false);
            keys.keyJump.setDown(false);
            // Two ticks after the release, both the intent and the thrust key read as not held on
            // the server.
            host.handle("tick");
            host.handle("tick");
            assertFalse(AttunementGameplay.movementIntent(player, 100));
            assertFalse(MovementAbilityService.held(player, FlightAbilityService.THRUST, 5));
        } finally {
            // Releases the keys, restores the listener, clears the client player and client state,
            // and sets the environment back to server, even when an assertion fails.
            keys.keyUp.setDown(false);
            keys.keyJump.setDown(false);
            listener.set(null, registered);
            NetworkManager.setClientPlayer(null);
            Platform.setEnvironment(Env.SERVER);
            RuntimeBalanceClientState.clear();
        }
    }
}
