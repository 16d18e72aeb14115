/*
 * Starts one client host with a player named Steve for the whole class and drives it with text
 * commands, checking that server state reaches the client. The checks cover the runtime balance on
 * join, team menu snapshots, entity renderer bindings, played sounds, a glaive stab drawn in the
 * world frame, two-handed decisions, HUD skill cards and committed skills. All tests share the
 * host, the saved data and the captured output, so state one test changes, such as joining Alex or
 * clearing the client balance, stays for the tests that follow.
 */
package com.telvibex.essence_ascendance.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvibex.essence_ascendance.config.EssenceConfigManager;
import com.telvibex.essence_ascendance.data.EssenceSavedData;
import com.telvibex.essence_ascendance.equipment.TwoHandedEquipmentService;
import com.telvibex.essence_ascendance.item.AscendanceEquipmentContent;
import com.telvibex.essence_ascendance.mixin.GlaiveWorldFrameMixin;
import com.telvibex.essence_ascendance.network.SkillEffectHudSyncService;
import com.telvibex.essence_ascendance.network.TeamInterfacePayload;
import com.telvibex.essence_ascendance.network.TwoHandedPolicyPayload;
import com.telvibex.essence_ascendance.skill.CommittedSkillAccess;
import com.telvibex.essence_ascendance.skill.SkillIds;
import com.telvibex.essence_ascendance.skill.effect.SkillEffectHudEntry;
import com.telvibex.essence_ascendance.team.TeamMenu;
import com.telvibex.essence_ascendance.tier.AscendanceTiers;

import dev.architectury.networking.NetworkManager;
import dev.architectury.platform.Platform;
import dev.architectury.registry.client.level.entity.EntityRendererRegistry;
import dev.architectury.utils.Env;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ClientStartTest {
    /**
     * Collects everything the host prints, with autoflush on, so tests can search it for chat such
     * as join messages.
     */
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    private static Main host;

    @BeforeAll
    static void start() throws Exception {
        // The host is static and created once, so every test drives the same client and server.
        host = Main.start(true, "Steve", new PrintStream(OUT, true));
    }

    @AfterAll
    static void leaveClient() {
        // Resets the static client player, environment and client balance so later test classes do
        // not see this client.
        NetworkManager.setClientPlayer(null);
        Platform.setEnvironment(Env.SERVER);
        RuntimeBalanceClientState.clear();
    }

    @Test
    void theLocalPlayerJoiningInstallsTheServersBalanceOnTheClientAndAnotherPlayerDoesNot() {
        // The join message shows the local player joined before the balance is compared.
        assertTrue(OUT.toString().contains("Steve joined the game"), OUT::toString);
        assertNotNull(EssenceConfigManager.clientRuntime());
        // The client runtime must equal the server's. After it is cleared, a join by Alex must
        // leave it null, so another player's join does not install it.
        assertEquals(EssenceConfigManager.serverRuntime(), EssenceConfigManager.clientRuntime());
        RuntimeBalanceClientState.clear();
        host.handle("join Alex");
        assertNull(EssenceConfigManager.clientRuntime());
    }

    @Test
    void aTeamMenuOpenedOnTheServerTakesOnlySnapshotsOfItsViewAndClosesOnBothSides() {
        ServerPlayer player = host.server().server().getPlayerList().getPlayerByName("Steve");
        // The menu is opened on the server, and one tick later the client's open menu must carry
        // the same container id.
        player.openMenu(new SimpleMenuProvider((id, inventory, p) -> new TeamMenu(id, inventory), Component.literal("Team")));
        host.handle("tick");
        int id = player.containerMenu.containerId;
        assertEquals(id, Minecraft.getInstance().player.containerMenu.containerId);
        // Two payloads are built for this container, differing in their numeric fields and text
        // list. Only the second may become the client's snapshot.
        TeamInterfacePayload access = new TeamInterfacePayload(id, UUID.randomUUID(), 1, 0, 1, List.of(), List.of(), 0, 0L);
        TeamInterfacePayload team = new TeamInterfacePayload(id, UUID.randomUUID(), 0, 0, 1,
                List.of(TeamInterfacePayload.Text.of("gui.essence_ascendance.team.name")), List.of(), 0, 0L);
        NetworkManager.sendToPlayer(player, access);
        host.handle("tick");
        // After the first payload and a tick the client holds no snapshot, and after the second it
        // holds one equal to what was sent.
        assertNull(TeamInterfaceClientState.snapshot(id));
        NetworkManager.sendToPlayer(player, team);
        host.handle("tick");
        assertEquals(team, TeamInterfaceClientState.snapshot(id));
        // Closing must clear the client screen and return the server player to its inventory menu,
        // so the close reached both sides.
        host.handle("close");
        assertNull(Minecraft.getInstance().screen);
        assertSame(player.inventoryMenu, player.containerMenu);
    }

    /** Each entity renderer the client start binds (the magic bolt's) is for an entity type the start registered. */
    @Test
    void everyEntityRendererIsBoundToARegisteredEntityType() {
        // The emptiness check keeps the forEach below from passing with no entries, and get() on
        // each key must yield a type.
        assertFalse(EntityRendererRegistry.PROVIDERS.isEmpty());
        EntityRendererRegistry.PROVIDERS.keySet().forEach(type -> assertNotNull(type.get()));
    }

    @Test
    void aServerCueAndAClientAuditionArePlayedByTheClientsSoundManager() {
        // The cue is sent by a server debug command and gets a tick to arrive, while the audition
        // is started by a second command. Both locations must then be in the client's playing
        // list.
        host.handle("/essence debug audio play interface.acknowledge");
        host.handle("tick");
        host.handle("/essence audio audition ui.press");
        List<String> played = Minecraft.getInstance().getSoundManager().playing().stream().map(sound -> sound.getLocation().toString()).toList();
        assertTrue(played.contains("essence_ascendance:interface.acknowledge"), played::toString);
        assertTrue(played.contains("essence_ascendance:ui.press"), played::toString);
    }

    /** The world frame (the level renderer's hooks, run as the game runs them) draws the glaive of a stab whose state reached the client. */
    @Test
    void aGlaiveStabsStatePayloadIsDrawnInTheWorldFrame() throws Exception {
        host.handle("give essence_ascendance:ascendance_glaive");
        host.handle("tick");
        host.handle("use");
        host.handle("tick 3");
        // The buffer source's list of requested render types is cleared so that only requests made
        // by the frame hooks below count.
        var drawn = Minecraft.getInstance().renderBuffers().bufferSource().requested;
        drawn.clear();
        // An anonymous instance of the mixin lets its handler methods be invoked directly by
        // reflection.
        GlaiveWorldFrameMixin frame = new GlaiveWorldFrameMixin() {};
        // Handlers are found by the suffix of their declared name and invoked in this order,
        // beginWorldFrame first and glaives second, and orElseThrow fails the test if either is
        // missing.
        for (String name : new String[] {"beginWorldFrame", "glaives"}) {
            Method handler = Arrays.stream(GlaiveWorldFrameMixin.class.getDeclaredMethods()).filter(m -> m.getName().endsWith(name)).findFirst().orElseThrow();
            handler.setAccessible(true);
            // Arguments are built from each parameter type: a new DeltaTracker, a new Matrix4f for
            // Matrix4fc, false for boolean, and null for every other type.
            handler.invoke(frame, Arrays.stream(handler.getParameterTypes()).map(t -> t == DeltaTracker.class ? new DeltaTracker() {}
                    : t == Matrix4fc.class ? new Matrix4f() : t == boolean.class ? false : null).toArray());
        }
        // The glaive counts as drawn when an entity cutout render type with its blade base texture
        // was requested.
        assertTrue(drawn.contains(RenderTypes.entityCutout(Identifier.fromNamespaceAndPath("essence_ascendance", "textures/item/ascendance_glaive/blade_base.png"))), drawn::toString);
    }

    @Test
    void aTwoHandedDecisionReachesOnlyThePlayerItNamesAndHidesItsOffhand() {
        ServerPlayer player = host.server().server().getPlayerList().getPlayerByName("Steve");
        var local = Minecraft.getInstance().player;
        // One compatible decision with generation 1 is reused for both payloads, so only the
        // player UUID differs between them.
        var decision = new TwoHandedEquipmentService.Decision(TwoHandedEquipmentService.Status.COMPATIBLE, true, true, false, false, 1L, 0L);
        var dimension = local.level().dimension().identifier();
        // The first payload carries the local entity id but a random UUID, so it must be ignored
        // and the offhand must stay visible. Only the payload naming the local player's UUID hides
        // it.
        NetworkManager.sendToPlayer(player, new TwoHandedPolicyPayload(dimension, local.getId(), UUID.randomUUID(), decision));
        host.handle("tick");
        assertTrue(TwoHandedPolicyPayload.clientDecision(local).offhandVisible());
        NetworkManager.sendToPlayer(player, new TwoHandedPolicyPayload(dimension, local.getId(), local.getUUID(), decision));
        host.handle("tick");
        assertFalse(TwoHandedPolicyPayload.clientDecision(local).offhandVisible());
        // Setting a glaive in the local main hand on the client alone is enough for the glaive
        // player animation to report active.
        local.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AscendanceEquipmentContent.GLAIVE.get()));
        assertTrue(GlaivePlayerAnimation.active(local));
    }

    @Test
    void skillCardsTheServerSendsAreDrawnOnTheHudUnlessTheGuiIsHidden() {
        ServerPlayer player = host.server().server().getPlayerList().getPlayerByName("Steve");
        var title = SkillEffectHudEntry.Text.translated("skill.essence_ascendance.momentum_vault");
        // One card with the momentum vault title, a colour and a meter built from 1 and 2 is sent,
        // and a tick delivers it.
        NetworkManager.sendToPlayer(player, new SkillEffectHudSyncService.Payload(List.of(new SkillEffectHudEntry(SkillIds.MOMENTUM_VAULT,
                0xFF40C0FF, title, title, List.of(), SkillEffectHudEntry.Meter.of(1, 2)))));
        host.handle("tick");
        // A 320 by 240 extractor records drawn text, and its first line must be the translated
        // title.
        GuiGraphicsExtractor shown = new GuiGraphicsExtractor(320, 240);
        SkillEffectHudOverlay.render(shown);
        assertEquals(Component.translatable(title.key()).getString(), shown.drawnText.getFirst().getString());
        GuiGraphicsExtractor hidden = new GuiGraphicsExtractor(320, 240);
        // hideGui is set back to false right after rendering so later tests draw with the GUI
        // shown.
        Minecraft.getInstance().options.hideGui = true;
        SkillEffectHudOverlay.render(hidden);
        Minecraft.getInstance().options.hideGui = false;
        assertTrue(hidden.drawnText.isEmpty());
    }

    /** The server's committed tier and skill reach the client, whose prediction then answers for the local player. */
    @Test
    void aSkillCommittedOnTheServerIsPredictedEffectiveOnTheClient() {
        ServerPlayer player = host.server().server().getPlayerList().getPlayerByName("Steve");
        var local = Minecraft.getInstance().player;
        // Tier and rank are changed directly in the server's saved data. The client must not see
        // the skill as effective until the next tick syncs it.
        var data = EssenceSavedData.get(host.server().server()).getPlayerData(player.getUUID());
        data.setTier(AscendanceTiers.DORMANT);
        data.setSkillRank(SkillIds.ORE_SIGHT, 1);
        assertFalse(CommittedSkillAccess.isEffective(local, SkillIds.ORE_SIGHT));
        host.handle("tick");
        assertTrue(CommittedSkillAccess.isEffective(local, SkillIds.ORE_SIGHT));
    }
}
