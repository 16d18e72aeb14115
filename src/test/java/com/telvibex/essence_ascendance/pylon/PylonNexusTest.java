/*
 * Drives the pylon and nexus blocks on one in-process server, started once for the whole class,
 * with one joined player. The tests place blocks, open menus, send network payloads and edit that
 * player's saved essence data. They share the level and the player, so each test uses its own
 * block positions, and any global it swaps (the outcome listener, the loaded config, the open
 * menu) is put back afterwards. placeAndUse stands in for a player placing a block and
 * right-clicking it. done reads whether the advancement for an achievement id is complete.
 */
package com.telvibex.essence_ascendance.pylon;

import static org.junit.jupiter.api.Assertions.*;

import com.telvibex.essence_ascendance.achievement.AchievementService;
import com.telvibex.essence_ascendance.balance.config.SkillLayoutConfig;
import com.telvibex.essence_ascendance.config.EssenceConfigManager;
import com.telvibex.essence_ascendance.crucible.EssenceCrucibleBlockEntity;
import com.telvibex.essence_ascendance.crucible.EssenceCrucibleContent;
import com.telvibex.essence_ascendance.crucible.EssenceCrucibleStructureService;
import com.telvibex.essence_ascendance.data.EssenceSavedData;
import com.telvibex.essence_ascendance.data.PlayerEssenceData;
import com.telvibex.essence_ascendance.equipment.WeaponActionDamage;
import com.telvibex.essence_ascendance.essence.EssenceTypes;
import com.telvibex.essence_ascendance.gameplay.ProgressionCrafting;
import com.telvibex.essence_ascendance.gameplay.ProgressionOutcome;
import com.telvibex.essence_ascendance.gameplay.ProgressionOutcomes;
import com.telvibex.essence_ascendance.machine.MachineLink;
import com.telvibex.essence_ascendance.network.AscendanceNexusNetworkService.AcknowledgementPayload;
import com.telvibex.essence_ascendance.network.AscendanceNexusNetworkService.TransactionPayload;
import com.telvibex.essence_ascendance.network.EssencePylonNetworkService;
import com.telvibex.essence_ascendance.nexus.AscendanceNexusBlockEntity;
import com.telvibex.essence_ascendance.nexus.AscendanceNexusContent;
import com.telvibex.essence_ascendance.nexus.AscendanceNexusMenu;
import com.telvibex.essence_ascendance.skill.CommittedSkillAccess;
import com.telvibex.essence_ascendance.skill.SkillIds;
import com.telvibex.essence_ascendance.stat.EssenceStats;
import com.telvibex.essence_ascendance.tier.AscendanceTiers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import dev.architectury.networking.NetworkManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.Direction;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PylonNexusTest {
    /**
     * These are set once in start and never reset, so the next test sees whatever state one test
     * leaves on the player or level.
     */
    private static Main main;
    private static ServerLevel level;
    private static ServerPlayer player;

    @BeforeAll
    static void start() throws Exception {
        // Server output goes to a buffer that nothing reads, which keeps it off the console.
        main = Main.start(false, new PrintStream(new ByteArrayOutputStream()));
        level = main.server().overworld();
        player = main.join("builder");
    }

    /**
     * Flag 3 updates neighbours and notifies clients. setPlacedBy lets the block record the player
     * as placer, then the block is used bare-handed with an upward hit at its centre. The result
     * is what that use returned.
     */
    private static InteractionResult placeAndUse(Block block, BlockPos pos) {
        level.setBlock(pos, block.defaultBlockState(), 3);
        block.setPlacedBy(level, pos, block.defaultBlockState(), player, ItemStack.EMPTY);
        return level.getBlockState(pos).useWithoutItem(level, player,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    @Test
    void pylonLinksToItsPoolsCrucibleAndRaisesItsStructure() {
        BlockPos crucible = new BlockPos(100, 64, 100);
        level.setBlock(crucible, EssenceCrucibleContent.ESSENCE_CRUCIBLE.get().defaultBlockState(), 3);
        // The crucible's block entity is built and installed by hand, then bound to the player in
        // saved data. This gives the pylon placed three blocks east a crucible in its pool to link
        // to.
        EssenceCrucibleBlockEntity source = new EssenceCrucibleBlockEntity(crucible, level.getBlockState(crucible));
        level.setBlockEntity(source);
        source.machineBinding().place(EssenceSavedData.get(level.getServer()), player.getUUID());
        BlockPos at = crucible.offset(3, 0, 0);
        // Using the pylon opens its menu, and the newest payload in the player's inbox describes
        // that menu's link as VALID, with the crucible's packed position as its source.
        assertEquals(InteractionResult.SUCCESS, placeAndUse(EssencePylonContent.ESSENCE_PYLON.get(), at));
        EssencePylonBlockEntity pylon = (EssencePylonBlockEntity) level.getBlockEntity(at);
        assertSame(pylon, ((EssencePylonMenu) player.containerMenu).serverPylon());
        assertEquals(new EssencePylonNetworkService.StatePayload(player.containerMenu.containerId, 0,
                MachineLink.State.VALID.ordinal(), true, crucible.asLong()), NetworkManager.inbox(player).getLast());
        // The crucible now lists this pylon as active, and activating it has completed achievement
        // 46.
        assertEquals(List.of(at), EssenceCrucibleStructureService.activePylons(level, crucible));
        assertTrue(player.getAdvancements().getOrStartProgress(level.getServer().getAdvancements()
                .get(AchievementService.resource(46))).isDone(), "activating a pylon awards 46");
        // Disconnecting succeeds and drops the pylon from the active list. Locking onto a spot
        // twenty blocks past the crucible, where no crucible stands, is refused.
        assertTrue(pylon.setLink(player, MachineLink.Mode.DISCONNECTED, null));
        assertEquals(List.of(), EssenceCrucibleStructureService.activePylons(level, crucible));
        assertFalse(pylon.setLink(player, MachineLink.Mode.LOCKED, new MachineLink.Source(
                level.dimension().identifier(), crucible.offset(20, 0, 0))));
    }

    @Test
    void nexusAscendsWhenPaidAndSellsSkillRanksAndBonuses() throws Exception {
        BlockPos at = new BlockPos(2, 0, 2);
        assertEquals(InteractionResult.SUCCESS, placeAndUse(AscendanceNexusContent.ASCENDANCE_NEXUS.get(), at));
        assertInstanceOf(AscendanceNexusMenu.class, player.containerMenu);
        AscendanceNexusBlockEntity nexus = (AscendanceNexusBlockEntity) level.getBlockEntity(at);
        PlayerEssenceData data = EssenceSavedData.get(level.getServer()).getPlayerData(player.getUUID());
        // A new player starts at the latent tier and cannot buy a skill yet.
        assertFalse(nexus.purchaseSkill(player, SkillIds.TOOL_INSTINCT, EssenceTypes.GATHERING), "latent is below the gate");
        // With 999 of every type the ascension fails and the tier stays latent, and raising only
        // offense to 1,000 still fails. It succeeds only once every type covers the cost.
        EssenceTypes.ORDERED.forEach(type -> data.setAvailable(type, 999L));
        assertFalse(nexus.ascend(player));
        assertEquals(AscendanceTiers.LATENT, data.getTier());
        data.setAvailable(EssenceTypes.OFFENSE, 1_000L);
        assertFalse(nexus.ascend(player), "every essence type must cover the cost");
        // Each type gets 1,500. After ascending, utility holds 500, so 1,000 was taken from it.
        EssenceTypes.ORDERED.forEach(type -> data.setAvailable(type, 1_500L));
        // Every transaction quotes a revision, and only one equal to the data's current revision
        // is accepted.
        long revision = data.nexusRevision();
        // From here on, payloads sent with sendToServer arrive as coming from this player.
        NetworkManager.setClientPlayer(player);
        Vec3 home = player.position();
        // Moved 40 blocks east, the player is out of the nexus's reach, so the tick processes
        // nothing and the tier stays latent. The position is restored before the next sends.
        player.setPos(home.add(40, 0, 0));
        NetworkManager.sendToServer(new TransactionPayload(player.containerMenu.containerId, revision, "", ""));
        level.getServer().tickServer();
        player.setPos(home);
        assertEquals(AscendanceTiers.LATENT, data.getTier(), "a nexus out of reach takes no transaction");
        // The stale quote (revision - 1) is rejected first, then the current one ascends. Both
        // string fields are empty here.
        for (long quoted : new long[]{revision - 1, revision}) {
            NetworkManager.sendToServer(new TransactionPayload(player.containerMenu.containerId, quoted, "", ""));
            level.getServer().tickServer();
        }
        // Only acknowledgements count, and the last two are taken in sending order. The stale one
        // reports false, false and the still-current revision; the accepted one reports true, true
        // and the revision after ascension.
        assertEquals(List.of(new AcknowledgementPayload(false, false, revision), new AcknowledgementPayload(true, true, data.nexusRevision())),
                NetworkManager.inbox(player).stream().filter(AcknowledgementPayload.class::isInstance).toList().reversed().subList(0, 2).reversed());
        assertEquals(AscendanceTiers.DORMANT, data.getTier());
        assertEquals(500L, data.getAvailable(EssenceTypes.UTILITY.id()));
        assertTrue(data.nexusRevision() > revision);
        // Now dormant, the player buys rank 1 with gathering essence, which lowers gathering from
        // 500 by skillCost(DORMANT, 1).
        assertTrue(nexus.purchaseSkill(player, SkillIds.TOOL_INSTINCT, EssenceTypes.GATHERING));
        assertEquals(500L - AscendanceNexusBlockEntity.skillCost(AscendanceTiers.DORMANT, 1),
                data.getAvailable(EssenceTypes.GATHERING.id()));
        // Achievements 19 and 26 are the ones the assertion message names.
        assertTrue(done(19) && done(26), "the builder used their nexus and bought a first rank");
        // The private static outcome listener is read through reflection and chained with a
        // collector, so this tick's outcome also lands in facts. The original is put back right
        // after the tick, so later code sees only the achievement listener.
        List<ProgressionOutcome> facts = new ArrayList<>();
        Field listener = ProgressionOutcomes.class.getDeclaredField("listener");
        listener.setAccessible(true);
        @SuppressWarnings("unchecked")
        BiConsumer<MinecraftServer, ProgressionOutcome> achievements = (BiConsumer<MinecraftServer, ProgressionOutcome>) listener.get(null);
        listener.set(null, achievements.andThen((server, fact) -> facts.add(fact)));
        // A transaction naming the max health stat in its first string field buys one step of that
        // bonus.
        NetworkManager.sendToServer(new TransactionPayload(player.containerMenu.containerId, data.nexusRevision(), "essence_ascendance:max_health", ""));
        level.getServer().tickServer();
        listener.set(null, achievements);
        // The first collected outcome must be a bonus purchase. Investment goes from 0 to
        // bonusCost, the saved investment agrees, and vitality drops from 500 by the same cost.
        ProgressionOutcome.BonusPurchased bonus = (ProgressionOutcome.BonusPurchased) facts.getFirst();
        assertEquals(List.of(0L, AscendanceNexusBlockEntity.bonusCost(), AscendanceNexusBlockEntity.bonusCost(), 500L - AscendanceNexusBlockEntity.bonusCost()),
                List.of(bonus.oldInvestment(), bonus.newInvestment(), data.getInvested(EssenceStats.MAX_HEALTH), data.getAvailable(EssenceTypes.VITALITY.id())));
        // The raised maximum must also be the player's live max health, and achievement 169 must
        // be done.
        assertTrue(bonus.newMaximumHealth() > bonus.oldMaximumHealth() && player.getMaxHealth() == bonus.newMaximumHealth() && done(169),
                "the invested max health Bonus raises the maximum health");
        // Investments written straight into the data, with no purchase, must still lift the attack
        // snapshot above 1.0 damage and 4.0 speed.
        data.setInvested(EssenceStats.MELEE_DAMAGE, 1_000L);
        data.setInvested(EssenceStats.MELEE_ATTACK_SPEED, 1_000L);
        WeaponActionDamage.Offense offense = WeaponActionDamage.snapshot(player);
        assertTrue(offense.damage() > 1.0D && offense.speed() > 4.0D, "melee Bonuses reach the attack attributes");
    }

    @Test
    void theSkillLayoutFileGatesWhatTheNexusSellsAndWhichSkillsAreEffective(@TempDir Path dir) throws Exception {
        // The layout file written into the temp config directory gates herdkeeper to awakened.
        // Loading it changes the active config for the whole shared server, not just this test.
        Files.createDirectories(SkillLayoutConfig.path(dir).getParent());
        Files.writeString(SkillLayoutConfig.path(dir), "schema_version = 1\n[skills]\n\"essence_ascendance:herdkeeper\" = \"essence_ascendance:awakened\"\n");
        EssenceConfigManager.load(dir);
        try {
            ServerPlayer herder = main.join("herder");
            BlockPos at = new BlockPos(-120, 64, -100);
            level.setBlock(at, AscendanceNexusContent.ASCENDANCE_NEXUS.get().defaultBlockState(), 3);
            // The nexus block entity is created and installed by hand, far from the other tests'
            // positions, for a fresh player.
            AscendanceNexusBlockEntity nexus = new AscendanceNexusBlockEntity(at, level.getBlockState(at));
            level.setBlockEntity(nexus);
            PlayerEssenceData data = EssenceSavedData.get(level.getServer()).getPlayerData(herder.getUUID());
            data.setAvailable(EssenceTypes.GATHERING, 10_000L);
            data.setTier(AscendanceTiers.DORMANT);
            // At dormant, with 10,000 gathering available, the purchase is refused because of the
            // file's gate.
            assertFalse(nexus.purchaseSkill(herder, SkillIds.HERDKEEPER, EssenceTypes.GATHERING), "the file gates herdkeeper to awakened");
            data.setTier(AscendanceTiers.AWAKENED);
            // At awakened, the purchase succeeds and the skill is effective. Dropping back to
            // dormant makes the same owned skill ineffective.
            assertTrue(nexus.purchaseSkill(herder, SkillIds.HERDKEEPER, EssenceTypes.GATHERING));
            assertTrue(CommittedSkillAccess.isEffective(herder, SkillIds.HERDKEEPER));
            data.setTier(AscendanceTiers.DORMANT);
            assertFalse(CommittedSkillAccess.isEffective(herder, SkillIds.HERDKEEPER));
        } finally {
            // Runs even when an assertion fails. It reloads config from a directory under the temp
            // dir where no layout file was written, so the gate written above is not what later
            // tests load.
            EssenceConfigManager.load(dir.resolve("bundled"));
        }
    }

    @Test
    void aBrokenPylonOrNexusDropsItself() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A second server, started with true and with its output captured, takes text commands for
        // a player.
        Main host = Main.start(true, new PrintStream(out));
        host.join("Breaker");
        // For each block, the output must end with a line saying exactly one of it was picked up
        // after the break.
        for (String block : new String[] {"essence_pylon", "ascendance_nexus"}) {
            host.handle("Breaker", "place 7 64 7 essence_ascendance:" + block);
            host.handle("Breaker", "break 7 64 7");
            assertTrue(out.toString().endsWith("Picked up 1 essence_ascendance:" + block + "\n"), out::toString);
        }
    }

    @Test
    void craftingResultTakeCreditsOnlyAConsumedInputOfTheOpenMenusResultSlot() {
        // The item is registered under the mod's ascendance_matrix id.
        Item matrix = Registry.register(BuiltInRegistries.ITEM,
                Identifier.fromNamespaceAndPath("essence_ascendance", "ascendance_matrix"), new Item(new Item.Properties()));
        // In a crafting menu, slot 0 is the result and the grid starts at slot 1, so slot 5 is an
        // input holding two books.
        CraftingMenu menu = new CraftingMenu(9, player.getInventory());
        menu.getSlot(0).set(new ItemStack(matrix));
        menu.getSlot(5).set(new ItemStack(Items.BOOK, 2));
        // before returns null while this menu is not the player's open menu, and for slot 5 even
        // once it is. Only slot 0 of the open menu yields a receipt.
        assertNull(ProgressionCrafting.before(menu, 0, player));
        player.containerMenu = menu;
        assertNull(ProgressionCrafting.before(menu, 5, player));
        ProgressionCrafting.Receipt receipt = ProgressionCrafting.before(menu, 0, player);
        // Completing while slot 5 still holds two books credits nothing, because no input was
        // consumed. After the count drops to one, the same receipt completes achievement 28.
        ProgressionCrafting.completed(menu, player, receipt);
        assertFalse(done(28));
        menu.getSlot(5).getItem().setCount(1);
        ProgressionCrafting.completed(menu, player, receipt);
        // Puts back the player's inventory menu as the open menu, since the shared player outlives
        // this test.
        player.containerMenu = player.inventoryMenu;
        assertTrue(done(28));
    }

    /**
     * getOrStartProgress starts tracking an advancement the player has no progress on yet, so an
     * untouched id reads as not done.
     */
    private static boolean done(int id) {
        return player.getAdvancements().getOrStartProgress(level.getServer().getAdvancements()
                .get(AchievementService.resource(id))).isDone();
    }
}
