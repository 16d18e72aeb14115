/*
 * Starts one server with one joined player before all tests and checks which achievements become
 * done when outcome records go through the public publishers. Each test publishes outcomes and
 * then reads the player's advancement progress, or the saved achievement progress. The tests share
 * the server, the player, the saved data and the console buffer, so progress made in one test is
 * still there in later ones. Distinct action strings keep each published event separate, and a
 * repeated string stands for a duplicate.
 */
package com.telvibex.essence_ascendance.achievement;

import static org.junit.jupiter.api.Assertions.*;

import com.telvibex.essence_ascendance.attunement.AttunementGameplay;
import com.telvibex.essence_ascendance.data.EssenceSavedData;
import com.telvibex.essence_ascendance.gameplay.DissolutionOutcome;
import com.telvibex.essence_ascendance.gameplay.DissolutionOutcomes;
import com.telvibex.essence_ascendance.gameplay.FarmingOutcome;
import com.telvibex.essence_ascendance.gameplay.FarmingOutcomes;
import com.telvibex.essence_ascendance.gameplay.GatheringOutcome;
import com.telvibex.essence_ascendance.gameplay.GatheringOutcomes;
import com.telvibex.essence_ascendance.gameplay.MachineOutcome;
import com.telvibex.essence_ascendance.gameplay.MachineOutcomes;
import com.telvibex.essence_ascendance.gameplay.ProgressionOutcome;
import com.telvibex.essence_ascendance.gameplay.ProgressionOutcomes;
import com.telvibex.essence_ascendance.gameplay.WorldClockObservations;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AchievementServiceTest {
    /**
     * Collects everything the server prints, so a test can count announcement lines in it.
     */
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    private static final Identifier OVERWORLD = Identifier.parse("minecraft:overworld");
    private static MinecraftServer server;
    private static ServerPlayer player;

    @BeforeAll
    static void start() throws Exception {
        // The print stream flushes on every write, so OUT holds the printed text as soon as the
        // server writes it.
        Main main = Main.start(false, new PrintStream(OUT, true));
        server = main.server();
        player = main.join("achiever");
    }

    /**
     * Maps an achievement number to its advancement through AchievementService.resource;
     * getOrStartProgress gives progress even when none was recorded, so an untouched achievement
     * reads as not done instead of failing.
     */
    private static boolean done(int id) {
        return player.getAdvancements().getOrStartProgress(server.getAdvancements().get(AchievementService.resource(id))).isDone();
    }

    private static long now() {
        return server.overworld().getGameTime();
    }

    /**
     * A dissolution of `items` items from a single book source, stamped with the current overworld
     * game time; the action string is what a duplicate repeats.
     */
    private static DissolutionOutcome dissolved(String action, int items) {
        return new DissolutionOutcome(action, player.getUUID(), OVERWORLD, 0L, items, BigInteger.TEN, now(),
                null, Set.of("minecraft:book"), 1, now());
    }

    @Test
    void dissolutionGrantsTheRootOnceAndNotDuringAnAdministrativeAction() {
        // The publish inside the suppression scope must not grant 22, and try-with-resources
        // closes the scope before the counted publishes below.
        try (var suppressed = AttunementGameplay.suppressAdministrativeOutcomes()) {
            DissolutionOutcomes.publish(server, dissolved("d-0", 2));
        }
        assertFalse(done(22));
        DissolutionOutcomes.publish(server, dissolved("d-1", 2));
        // The same action again must not produce a second grant or a second announcement.
        DissolutionOutcomes.publish(server, dissolved("d-1", 2));
        DissolutionOutcomes.publish(server, dissolved("d-2", 2));
        assertTrue(done(22));
        // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one is the exact
        // number of tagged lines: one, although three publishes were counted.
        assertEquals(1, OUT.toString().split("\\[Equivalent Exchange]", -1).length - 1);
    }

    @Test
    void machineProgressionAndGatheringFactsAwardOnlyWhatTheirRulesMeet() {
        // The two Infrastructure outcomes differ only in the seventh argument, 0 and then 1, and
        // only the second completes 46.
        MachineOutcomes.publish(server, new MachineOutcome.Infrastructure(UUID.randomUUID(), player.getUUID(),
                "minecraft:overworld", 0L, UUID.randomUUID(), true, 0, 0, false, now()));
        assertFalse(done(46));
        MachineOutcomes.publish(server, new MachineOutcome.Infrastructure(UUID.randomUUID(), player.getUUID(),
                "minecraft:overworld", 0L, UUID.randomUUID(), true, 1, 0, false, now()));
        assertTrue(done(46));
        // The NexusUsed outcomes differ in the last UUID: a random one leaves 19 undone, the
        // player's own UUID completes it.
        ProgressionOutcomes.publish(server, new ProgressionOutcome.NexusUsed("n-1", player.getUUID(), now(), OVERWORLD, 0L, UUID.randomUUID()));
        assertFalse(done(19));
        ProgressionOutcomes.publish(server, new ProgressionOutcome.NexusUsed("n-2", player.getUUID(), now(), OVERWORLD, 0L, player.getUUID()));
        assertTrue(done(19));
        // The two harvests differ only in the second boolean, false and then true, and only the
        // second completes 126.
        GatheringOutcomes.publish(player, new GatheringOutcome.Harvest(GatheringOutcomes.context(player, "harvest"),
                "minecraft:kelp", true, false, true, true));
        assertFalse(done(126));
        GatheringOutcomes.publish(player, new GatheringOutcome.Harvest(GatheringOutcomes.context(player, "harvest"),
                "minecraft:kelp", true, true, true, true));
        assertTrue(done(126));
    }

    @Test
    void farmingProgressCountsDistinctCropsAndIsKeptThroughASaveAndLoad() {
        // Five publishes but wheat appears twice, so only four distinct crops are seen and 128
        // stays undone.
        for (String crop : new String[]{"minecraft:wheat", "minecraft:wheat", "minecraft:carrots", "minecraft:potatoes", "minecraft:beetroots"})
            FarmingOutcomes.publish(player, new FarmingOutcome.CropGrowth(FarmingOutcomes.context(player, "growth"), crop, true, true));
        assertFalse(done(128), "a crop seen again is not a new one");
        // Round-trips the stored progress through save and load; the loaded copy reports carrots
        // as already seen and an unseen melon stem as new.
        AchievementProgress loaded = AchievementProgress.load(EssenceSavedData.get(server)
                .getPlayerData(player.getUUID()).achievementProgress().save());
        assertFalse(loaded.verdantCrop("minecraft:carrots"));
        assertTrue(loaded.verdantCrop("minecraft:melon_stem"));
    }
    @Test
    void onlyARewoundWorldClockRestartsTheMachineDay() {
        var progress = EssenceSavedData.get(server).getPlayerData(player.getUUID()).achievementProgress();
        UUID forward = UUID.randomUUID();
        UUID rewound = UUID.randomUUID();
        // Both machines first record day 31 before any clock change.
        progress.dissolvedDay(forward, 0L, 31);
        progress.dissolvedDay(rewound, 0L, 31);
        // After a forward clock change, from 5 to 10, day 32 is accepted for the first machine;
        // after a rewind, from 10 to 5, day 32 is refused for the second.
        WorldClockObservations.changed(server, 5L, 10L);
        assertTrue(progress.dissolvedDay(forward, 0L, 32));
        WorldClockObservations.changed(server, 10L, 5L);
        assertFalse(progress.dissolvedDay(rewound, 0L, 32));
    }
}
