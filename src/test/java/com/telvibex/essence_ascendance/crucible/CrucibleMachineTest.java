/*
 * Runs the essence crucible on one server shared by all tests, set up once. Item valuations are
 * installed, and a crucible is placed and bound to player A. The tests cover access by pool,
 * dissolving items into stored units, channel selection through client payloads, and channelling
 * credit over server ticks. They also cover ending channels on stop, quit or break, fair sharing
 * in ConcurrentChannelScheduler, and the language keys for reasons and machine commands.
 */
package com.telvibex.essence_ascendance.crucible;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.telvibex.essence_ascendance.data.EssenceSavedData;
import com.telvibex.essence_ascendance.essence.EssenceTypes;
import com.telvibex.essence_ascendance.machine.MachineAction;
import com.telvibex.essence_ascendance.network.EssenceCrucibleSelectionPayload;

import dev.architectury.networking.NetworkManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import com.telvibex.essence_ascendance.balance.config.BalanceOverrides;
import com.telvibex.essence_ascendance.mapping.ItemEssenceMappingRegistry;
import com.telvibex.essence_ascendance.valuation.GenerationDataSnapshot;
import com.telvibex.essence_ascendance.valuation.ProceduralValuationEngine;
import net.minecraft.tags.ItemTags;

class CrucibleMachineTest {
    /**
     * One buffer shared by every test. run resets it before each command, so reading it afterwards
     * shows only that command's replies.
     */
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    private static Main host;
    private static MinecraftServer server;
    private static ServerPlayer a, b;
    private static EssenceCrucibleBlockEntity crucible;

    @BeforeAll
    static void start() throws Exception {
        host = Main.start(false, new PrintStream(OUT, true));
        server = host.server();
        a = host.join("A");
        b = host.join("B");
        // The crucible reads the valuation: a sword (a weapon by its tag) valued at 2 by an explicit override.
        BuiltInRegistries.ITEM.bindTag(ItemTags.SWORDS, java.util.List.of(Items.IRON_SWORD));
        // The explicit override fixes the iron sword's value at 2, so the expected amounts below
        // are known.
        ProceduralValuationEngine.prepareGeneration(new BalanceOverrides(java.util.Map.of("minecraft:iron_sword", 2.0), java.util.Set.of()),
                GenerationDataSnapshot.capture(server));
        ItemEssenceMappingRegistry.install(ProceduralValuationEngine.evaluateAll(server));
        BlockPos pos = new BlockPos(1, 0, 1);
        var block = EssenceCrucibleContent.ESSENCE_CRUCIBLE.get();
        server.overworld().setBlock(pos, block.defaultBlockState(), 3);
        // Placing with A as the placer binds the crucible to A's personal pool.
        block.setPlacedBy(server.overworld(), pos, block.defaultBlockState(), a, ItemStack.EMPTY);
        crucible = (EssenceCrucibleBlockEntity) server.overworld().getBlockEntity(pos);
    }

    /**
     * Returns the dispatcher's result: these tests see 1 when a command succeeds and 0 when it is
     * refused. An input the tree cannot parse throws CommandSyntaxException instead.
     */
    private static int run(ServerPlayer player, String line) throws CommandSyntaxException {
        OUT.reset();
        return server.getCommands().getDispatcher().execute(line, new CommandSourceStack(server, player));
    }

    @Test
    void placementBindsToPlacerAndOnlyTheirPoolMayUseOrFeedIt() throws CommandSyntaxException {
        assertEquals(EssenceSavedData.get(server).personalPool(a.getUUID()).pool(), crucible.machineBinding().pool());
        assertTrue(crucible.authorize(a, MachineAction.SPEND));
        // B is outside A's pool, so B can neither use the crucible nor feed it.
        assertFalse(crucible.authorize(b, MachineAction.USE));
        assertFalse(crucible.insert(b, new ItemStack(Items.IRON_SWORD)));
        assertEquals(1, run(a, "essence machine 1 0 1 status"));
        assertTrue(OUT.toString().contains("Personal pool of A"), OUT.toString());
        assertEquals(0, run(b, "essence machine 1 0 1 status"));
        assertTrue(OUT.toString().contains("not allowed"));
        // No machine sits at 40 0 40, so the lookup itself fails.
        assertEquals(0, run(a, "essence machine 40 0 40 status"));
        assertTrue(OUT.toString().contains("No machine you can reach"));
        // A crucible has no link or workpiece; recovery is an administrator branch.
        assertEquals(0, run(a, "essence machine 1 0 1 link automatic"));
        assertEquals(0, run(a, "essence machine 1 0 1 recover-item input"));
        assertThrows(CommandSyntaxException.class, () -> run(a, "essence machine 1 0 1 recover " + UUID.randomUUID()));
    }

    @Test
    void dissolvedItemsCreditThePoolAndChannelToTheSelectingPlayer() throws CommandSyntaxException {
        ItemStack swords = new ItemStack(Items.IRON_SWORD, 3);
        assertFalse(crucible.insert(a, new ItemStack(Items.AIR)));
        // Using the crucible with the swords consumes the whole stack of three.
        assertEquals(net.minecraft.world.InteractionResult.SUCCESS, EssenceCrucibleContent.ESSENCE_CRUCIBLE.get().defaultBlockState()
                .useItemOn(swords, server.overworld(), a, net.minecraft.world.InteractionHand.MAIN_HAND,
                        new BlockHitResult(Vec3.atCenterOf(crucible.getBlockPos()), Direction.UP, crucible.getBlockPos(), false)));
        assertTrue(swords.isEmpty());
        // Three swords at value 2 give 6 essence, stored as 6,000,000 units, which is 1,000,000
        // units per whole essence.
        assertEquals(BigInteger.valueOf(6_000_000L), crucible.storedUnitsTotal());
        // Opening the menu, then selecting offense with the revision the client saw.
        a.openMenu(crucible);
        NetworkManager.setClientPlayer(a);
        var data = EssenceSavedData.get(server).getPlayerData(a.getUUID());
        long seen = data.crucibleChannelSelectionRevision();
        // Both payloads carry the revision read before either is applied. The first, for index 0,
        // leaves the selection at 1 and moves the revision on, so the second arrives stale.
        NetworkManager.sendToServer(new EssenceCrucibleSelectionPayload(a.containerMenu.containerId, 0, seen));
        NetworkManager.sendToServer(new EssenceCrucibleSelectionPayload(a.containerMenu.containerId, 1, seen));
        // The queued payloads are handled during this server tick.
        server.tickServer();
        assertEquals(1, data.crucibleChannelSelection(), "the stale toggle is dropped");
        assertEquals(1, run(a, "essence machine 1 0 1 start"));
        assertTrue(EssenceCrucibleChannelService.isChanneling(crucible, a.getUUID()));
        // Eight ticks are enough to move all 6 stored essence into A's available offense and empty
        // the crucible.
        for (int tick = 0; tick < 8; tick++) server.tickServer();
        assertEquals(6L, data.getAvailable(EssenceTypes.OFFENSE.id()));
        assertEquals(BigInteger.ZERO, crucible.storedUnitsTotal());
        assertTrue(a.getAdvancements().getOrStartProgress(server.getAdvancements().get(
                com.telvibex.essence_ascendance.achievement.AchievementService.resource(24))).isDone(), "a channel credit awards 24");
        assertEquals(1, run(a, "essence machine 1 0 1 stop"));
        assertFalse(EssenceCrucibleChannelService.isChanneling(crucible, a.getUUID()));
        assertEquals(1, run(a, "essence machine 1 0 1 start"));
        // Fires the quit event directly; the channel service must end every channel of the
        // quitting player.
        dev.architectury.event.events.common.PlayerEvent.PLAYER_QUIT.invoker().quit(a);
        assertFalse(EssenceCrucibleChannelService.isChanneling(crucible, a.getUUID()), "quitting ends the player's channels");
    }

    @Test
    void breakingAChannellingCrucibleEndsItsChannelsAtOnce() {
        host.join("C");
        // The host's text commands place and break the block as player C, so the test goes through
        // the normal place and break paths.
        host.handle("C", "place 5 0 5 essence_ascendance:essence_crucible");
        host.handle("C", "/essence machine 5 0 5 start");
        UUID c = server.getPlayerList().getPlayerByName("C").getUUID();
        assertTrue(EssenceCrucibleChannelService.isChanneling(c));
        host.handle("C", "break 5 0 5");
        assertFalse(EssenceCrucibleChannelService.isChanneling(c));
    }

    @Test
    void schedulerSplitsEvenlyAndRedistributesToAnEntryThatTookItsCappedAward() {
        // The source offers a budget of 150 and is always available. Three consumers each ask for
        // 100. After four ticks they hold 10 each, 30 in all.
        var scheduler = new ConcurrentChannelScheduler<String, String>();
        scheduler.source("s", this, () -> 150L, () -> true);
        long[] got = new long[4];
        for (int i = 0; i < 3; i++) {
            int index = i;
            scheduler.register("s", "r" + i, this, 0L, consumer(() -> 100L, grant -> got[index] += grant));
        }
        for (long tick = 1; tick <= 4; tick++) scheduler.tick(tick);
        assertEquals(java.util.List.of(10L, 10L, 10L), java.util.List.of(got[0], got[1], got[2]));
        // One entry takes 5; the other may take at most 12 a call once the line is busy, so the
        // leftover budget comes back to it in later rounds.
        var shared = new ConcurrentChannelScheduler<String, String>();
        shared.source("s", this, () -> 150L, () -> true);
        long[] taken = new long[2];
        // small wants 5 in total. busy asks for 20 until small has taken something, then 12. busy
        // ends with 25, the same 30 minus small's 5, so the share small left unused came back to
        // busy.
        shared.register("s", "small", this, 0L, consumer(() -> 5L - taken[0], grant -> taken[0] += grant));
        shared.register("s", "busy", this, 0L, consumer(() -> taken[0] > 0 ? 12L : 20L, grant -> taken[1] += grant));
        for (long tick = 1; tick <= 4; tick++) shared.tick(tick);
        assertEquals(25L, taken[1]);
    }

    /**
     * Builds a consumer that is always valid, takes its demand from the supplier, reports -1 as
     * its rate, and accepts every grant in full.
     */
    private static ConcurrentChannelScheduler.Consumer consumer(java.util.function.LongSupplier demand,
            java.util.function.LongConsumer deliver) {
        return new ConcurrentChannelScheduler.Consumer() {
            public boolean valid() { return true; }
            public long demand() { return demand.getAsLong(); }
            public long ratePerSecond() { return -1L; }
            public long deliver(long grant) { deliver.accept(grant); return grant; }
        };
    }

    @Test
    void waitingBandwidthReadsAsSharingAndLangHasMachineAndReasonKeys() {
        // An infuser subclass with its status code forced to 16 and its linked source pointing at
        // the shared crucible. feedback must report SHARING_BANDWIDTH for it.
        var infuser = new com.telvibex.essence_ascendance.infuser.EssenceInfuserBlockEntity(new BlockPos(3, 0, 3),
                EssenceCrucibleContent.ESSENCE_CRUCIBLE.get().defaultBlockState()) {
            public int statusCode() { return 16; }
            public com.telvibex.essence_ascendance.machine.MachineLink.Source linkedSource() {
                return new com.telvibex.essence_ascendance.machine.MachineLink.Source(Identifier.parse("minecraft:overworld"), crucible.getBlockPos());
            }
        };
        server.overworld().setBlockEntity(infuser);
        assertEquals(ChannelReason.SHARING_BANDWIDTH, EssenceCrucibleChannelService.feedback(infuser).reason());
        var language = net.minecraft.locale.Language.loadDefault("essence_ascendance");
        // Every ChannelReason needs a language key made from its lowercased name.
        for (ChannelReason reason : ChannelReason.values())
            assertTrue(language.has("gui.essence_ascendance.channel.reason." + reason.name().toLowerCase()), reason.name());
        for (String key : new String[]{"title", "denied", "updated", "unreachable", "stored", "fill_limit", "link_mode.locked", "link_state.unavailable"})
            assertTrue(language.has("command.essence_ascendance.multiplayer.machine." + key), key);
    }
}
