/*
 * Drives machine screens end to end through one client host. Blocks are placed and used by text
 * commands, buttons are pressed by their visible label, and ticks carry requests to the server and
 * the answers back. The tests cover crucible selection, nexus ascend and purchase, the team popup,
 * infuser start with soulbind, an access request for another owner's pylon, and the pylon link
 * state. They share the host, player, world and saved data, so each uses its own block position
 * and closes its screen at the end.
 */
package com.telvibex.essence_ascendance.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvibex.essence_ascendance.crucible.CrucibleChannelSelection;
import com.telvibex.essence_ascendance.data.EssenceSavedData;
import com.telvibex.essence_ascendance.data.PlayerEssenceData;
import com.telvibex.essence_ascendance.essence.EssenceTypes;
import com.telvibex.essence_ascendance.infuser.EssenceInfuserBlockEntity;
import com.telvibex.essence_ascendance.skill.SkillIds;
import com.telvibex.essence_ascendance.skill.SkillRegistry;
import com.telvibex.essence_ascendance.stat.EssenceStats;
import com.telvibex.essence_ascendance.tier.AscendanceTiers;

import dev.architectury.networking.NetworkManager;
import dev.architectury.platform.Platform;
import dev.architectury.utils.Env;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MachineScreensTest {
    /**
     * Captures host output so tests can search screen dumps and chat, and tests reset it before
     * the part they check.
     */
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    private static Main host;
    /**
     * The server-side player for Steve, looked up once right after the host starts.
     */
    private static ServerPlayer player;

    @BeforeAll
    static void start() throws Exception {
        host = Main.start(true, "Steve", new PrintStream(OUT, true));
        player = host.server().server().getPlayerList().getPlayerByName("Steve");
    }

    @AfterAll
    static void leaveClient() {
        // Resets the static client player and environment so later test classes run on the server
        // side.
        NetworkManager.setClientPlayer(null);
        Platform.setEnvironment(Env.SERVER);
    }

    /**
     * Runs the screen command, then returns the first visible button whose label equals the given
     * text exactly. orElseThrow fails the test if no such button is shown.
     */
    private static Button button(String label) {
        host.handle("screen");
        return Minecraft.getInstance().screen.children().stream().filter(w -> w instanceof Button b && b.visible
                && b.getMessage().getString().equals(label)).map(Button.class::cast).findFirst().orElseThrow();
    }

    @Test
    void theCrucibleScreenShowsItsStateAndItsSelectionButtonsChangeTheServersSelection() {
        host.handle("place 2 0 2 essence_ascendance:essence_crucible");
        host.handle("use 2 0 2");
        assertInstanceOf(EssenceCrucibleScreen.class, Minecraft.getInstance().screen);
        EssenceSavedData saved = EssenceSavedData.get(host.server().server());
        assertNotNull(EssenceCrucibleClientState.state(player.containerMenu.containerId));
        // The expected result depends on the stored selection: from 0 the All button must give
        // CrucibleChannelSelection.ALL, and from anything else None must give 0.
        int before = saved.getPlayerData(player.getUUID()).crucibleChannelSelection();
        button(before == 0 ? "All" : "None").onPress();
        host.handle("tick");
        int after = saved.getPlayerData(player.getUUID()).crucibleChannelSelection();
        assertEquals(before == 0 ? CrucibleChannelSelection.ALL : 0, after);
        // After one tick the client state for the open container must report the same selection
        // the server stored.
        assertEquals(after, EssenceCrucibleClientState.state(player.containerMenu.containerId).selection());
        host.handle("close");
    }

    @Test
    void theNexusAscendButtonSendsATransactionAfterConfirmationAndHearsTheAnswer() {
        host.handle("place 4 0 4 essence_ascendance:ascendance_nexus");
        host.handle("use 4 0 4");
        assertInstanceOf(AscendanceNexusScreen.class, Minecraft.getInstance().screen);
        // Ascend opens a confirmation, and only after Confirm and a tick does the client hold a
        // last transaction.
        button("Ascend").onPress();
        button("Confirm").onPress();
        host.handle("tick");
        assertNotNull(AscendanceNexusTransactionClientState.last());
        host.handle("close");
    }

    @Test
    void theNexusBuysTheChosenSkillRankInTheChosenEssenceTheFirstTimeAndInvestsInAStat() {
        host.handle("place -4 0 -4 essence_ascendance:ascendance_nexus");
        PlayerEssenceData data = EssenceSavedData.get(host.server().server()).getPlayerData(player.getUUID());
        // The player is set to DORMANT and given 10,000 of each essence type before the nexus is
        // opened.
        data.setTier(AscendanceTiers.DORMANT);
        EssenceTypes.ORDERED.forEach(type -> data.setAvailable(type, 10_000L));
        host.handle("use -4 0 -4");
        // Offense then Buy rank must give Tool Instinct rank 1, spending defense essence while
        // offense stays at exactly 10,000.
        button("Offense").onPress();
        button("Buy rank").onPress();
        host.handle("tick");
        assertEquals(1, data.skillRanks().get(SkillIds.TOOL_INSTINCT));
        assertTrue(data.getAvailable(EssenceTypes.DEFENSE) < 10_000L && data.getAvailable(EssenceTypes.OFFENSE) == 10_000L);
        Button choice = button("Tool Instinct");
        // The skill choice button is pressed once per registered skill before Invest, which must
        // leave a positive melee damage investment.
        SkillRegistry.values().forEach(skill -> choice.onPress());
        button("Invest").onPress();
        host.handle("tick");
        assertTrue(data.getInvested(EssenceStats.MELEE_DAMAGE) > 0L);
        host.handle("close");
        // Reopening the nexus must reset the last transaction to null.
        host.handle("use -4 0 -4");
        assertNull(AscendanceNexusTransactionClientState.last());
        host.handle("close");
    }

    @Test
    void theTeamPopupOverAMachineCreatesTheNamedTeamAndClosingItDropsItsConfirmation() {
        host.handle("place 2 0 -2 essence_ascendance:essence_crucible");
        host.handle("use 2 0 -2");
        // Eight ticks pass before T is pressed and four more before the popup is used.
        host.handle("tick 8");
        button("T").onPress();
        host.handle("tick 4");
        OUT.reset();
        // Creating with the edit box still empty must be refused with the 1..80 characters
        // message. The name Alpha is then typed into the visible edit box and the creation
        // confirmed.
        button("Create team").onPress();
        button("Confirm").onPress();
        host.handle("tick");
        assertTrue(OUT.toString().contains("Team name must contain 1..80 characters"), OUT::toString);
        Minecraft.getInstance().screen.children().stream().filter(w -> w instanceof EditBox e && e.visible)
                .map(EditBox.class::cast).findFirst().orElseThrow().setValue("Alpha");
        button("Create team").onPress();
        button("Confirm").onPress();
        host.handle("tick 4");
        // Disband is pressed and the popup closed with x, after which no visible Confirm may
        // remain. The team is disbanded by command before the assertion so the cleanup runs even
        // if the check fails.
        button("Disband team").onPress();
        button("x").onPress();
        host.handle("screen");
        boolean confirmGone = Minecraft.getInstance().screen.children().stream().noneMatch(w -> w instanceof Button b && b.visible
                && b.getMessage().getString().equals("Confirm"));
        host.handle("close");
        host.handle("/essence team disband");
        assertTrue(confirmGone);
    }

    @Test
    void theInfuserScreensStartButtonRaisesTheSoulbindPromptWhoseConfirmationStartsItAndItsStatusFollows() {
        host.handle("place -4 0 2 essence_ascendance:essence_crucible");
        host.handle("place -2 0 2 essence_ascendance:essence_infuser");
        host.handle("give minecraft:iron_sword");
        host.handle("use -2 0 2");
        // The infuser is used twice in a row, and the infuser screen is expected after the second
        // use.
        host.handle("use -2 0 2");
        assertInstanceOf(EssenceInfuserScreen.class, Minecraft.getInstance().screen);
        OUT.reset();
        host.handle("screen");
        // The screen dump must show Stopped on its own indented line before Start is pressed.
        assertTrue(OUT.toString().contains("  Stopped" + System.lineSeparator()), OUT::toString);
        button("Start").onPress();
        // Start, two ticks, Soulbind, Confirm and one tick must bind the machine to this player
        // and enable processing.
        host.handle("tick 2");
        button("Soulbind").onPress();
        button("Confirm").onPress();
        host.handle("tick");
        var infuser = (EssenceInfuserBlockEntity) player.level().getBlockEntity(new BlockPos(-2, 0, 2));
        assertEquals(player.getUUID(), infuser.machineBinding().recipient());
        assertTrue(infuser.processingEnabled());
        // The Stop press is checked with no tick in between.
        button("Stop").onPress();
        assertFalse(infuser.processingEnabled());
        host.handle("close");
    }

    @Test
    void aMachineThePlayerMayNotUseOpensMachineAccessWhoseRequestReachesTheOwner() {
        // Owner joins and places the pylon, so Steve's use opens the access screen instead of the
        // pylon screen.
        host.handle("join Owner");
        host.handle("as Owner place -2 0 -2 essence_ascendance:essence_pylon");
        host.handle("use -2 0 -2");
        assertInstanceOf(MachineAccessScreen.class, Minecraft.getInstance().screen);
        host.handle("tick 8");
        button("Request access").onPress();
        button("Confirm").onPress();
        host.handle("tick 4");
        OUT.reset();
        // Owner's team requests command must list Steve as an applicant.
        host.handle("as Owner /essence team requests");
        assertTrue(OUT.toString().contains("Applicant: Steve"), OUT::toString);
        host.handle("close");
    }

    @Test
    void thePylonScreenAsksForItsLinkStateAndShowsIt() {
        host.handle("place 6 0 6 essence_ascendance:essence_pylon");
        host.handle("use 6 0 6");
        assertInstanceOf(EssencePylonScreen.class, Minecraft.getInstance().screen);
        // The pylon client state for the open container must exist as soon as the screen opens,
        // and the dump must show automatic linking.
        assertNotNull(EssencePylonClientState.state(player.containerMenu.containerId));
        OUT.reset();
        host.handle("screen");
        assertTrue(OUT.toString().contains("Link: automatic"), OUT::toString);
        host.handle("close");
    }
}
