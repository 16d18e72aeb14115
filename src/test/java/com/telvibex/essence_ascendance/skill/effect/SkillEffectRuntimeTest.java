/*
 * Runs skill effects for real players on in-process servers. The first test builds mobility
 * momentum by sprinting ticks and follows it through the HUD payloads sent to the player: shown
 * while the skill is effective, hidden only by a preference sent for the open menu, and spent by a
 * swing outside an attack tick. The second test follows the absorption pool: what the pool grants
 * is tracked apart from absorption written from outside, losses take the outside share first, and
 * death empties the pool.
 */
package com.telvibex.essence_ascendance.skill.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvibex.essence_ascendance.data.EssenceSavedData;
import com.telvibex.essence_ascendance.equipment.EquipmentDamageService;
import com.telvibex.essence_ascendance.network.SkillEffectHudSyncService;
import com.telvibex.essence_ascendance.network.SkillHudPreferencePayload;
import com.telvibex.essence_ascendance.skill.SkillIds;
import com.telvibex.essence_ascendance.tier.AscendanceTiers;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;

import dev.architectury.networking.NetworkManager;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;

import org.junit.jupiter.api.Test;

class SkillEffectRuntimeTest {
    /**
     * Returns the entries of the newest HUD payload in the inbox; reduce keeps the last one. It
     * returns null when no HUD payload was ever sent.
     */
    private static List<SkillEffectHudEntry> lastHud(ServerPlayer player) {
        return NetworkManager.inbox(player).stream().filter(SkillEffectHudSyncService.Payload.class::isInstance)
                .map(p -> ((SkillEffectHudSyncService.Payload) p).entries()).reduce((a, b) -> b).orElse(null);
    }

    @Test
    void sprintWithAnEffectiveVaultBuildsMomentumShownOnTheHudUntilHidden() throws Exception {
        ServerPlayer player = Main.start(false, new PrintStream(OutputStream.nullOutputStream())).join("Vaulter");
        SkillEffectHudSyncService.init();
        var data = EssenceSavedData.get(player.level().getServer()).getPlayerData(player.getUUID());
        // At dormant with no rank, a sprinting tick leaves no vault and zero momentum.
        data.setTier(AscendanceTiers.DORMANT);
        player.setSprinting(true);
        SkillEffectRuntime.tick(player);
        assertFalse(MobilityMomentumEffects.vaultAvailable(SkillEffectRuntime.context(player)));
        assertEquals(0.0D, MobilityMomentumEffects.observation(SkillEffectRuntime.context(player)).amount());
        // Once the rank is set, MAXIMUM sprinting ticks fill momentum, so the vault is available
        // and the HUD card shows a full meter with fraction 1.0.
        data.setSkillRank(SkillIds.MOMENTUM_VAULT, 1);
        for (int i = 0; i < MobilityMomentumEffects.MAXIMUM; i++) SkillEffectRuntime.tick(player);
        assertTrue(MobilityMomentumEffects.vaultAvailable(SkillEffectRuntime.context(player)));
        SkillEffectHudSyncService.syncIfNeeded(player);
        SkillEffectHudEntry card = lastHud(player).getFirst();
        assertEquals(SkillIds.MOMENTUM_VAULT, card.skill());
        assertEquals(1.0F, card.meter().fraction());
        // Hidden only from the menu the player has open; then the next sync drops the card.
        NetworkManager.setClientPlayer(player);
        // The container id here is one above the open menu's, so the preference is ignored and the
        // next sync still sends one card.
        NetworkManager.sendToServer(new SkillHudPreferencePayload(player.containerMenu.containerId + 1, SkillIds.MOMENTUM_VAULT, false));
        SkillEffectHudSyncService.syncIfNeeded(player);
        assertEquals(1, lastHud(player).size());
        // The preference is processed on the server tick, so the sync after that tick sends an
        // empty list.
        NetworkManager.sendToServer(new SkillHudPreferencePayload(player.containerMenu.containerId, SkillIds.MOMENTUM_VAULT, false));
        player.level().getServer().tickServer();
        SkillEffectHudSyncService.syncIfNeeded(player);
        assertEquals(List.of(), lastHud(player));
        // The swing packet of an attack's tick keeps the momentum; a later swing that hits nothing spends it.
        EquipmentDamageService.runPrimarySkillAttack(player, player, () -> {});
        EquipmentDamageService.onServerSkillSwing(player, InteractionHand.MAIN_HAND);
        assertTrue(MobilityMomentumEffects.vaultAvailable(SkillEffectRuntime.context(player)));
        // The tick moves past the attack's tick, so the next swing counts as the later swing with
        // no hit.
        player.level().getServer().tickServer();
        EquipmentDamageService.onServerSkillSwing(player, InteractionHand.MAIN_HAND);
        assertFalse(MobilityMomentumEffects.vaultAvailable(SkillEffectRuntime.context(player)));
    }

    @Test
    void outsideLossesTakeTheOutsideAbsorptionFirstAndEffectChangesKeepThePool() throws Exception {
        ServerPlayer player = Main.start(false, new PrintStream(OutputStream.nullOutputStream())).join("Shield");
        // 4 points of outside absorption plus a granted pool of 6 make 10 in total.
        player.setAbsorptionAmount(4.0F);
        AbsorptionPoolService.grant(player, 6.0F);
        assertEquals(10.0F, player.getAbsorptionAmount());
        // An effect ending (outside write inside an effect change) removes only the outside part.
        AbsorptionPoolService.externalEffect(player, null, () -> AbsorptionPoolService.observeWrite(player, () -> player.setAbsorptionAmount(0.0F)));
        assertEquals(6.0F, player.getAbsorptionAmount());
        // An outside write to 8, with the pool at 6, records 2 outside points. saveExternal stores
        // them under their own key, and -1 is what the read returns if that key is missing.
        AbsorptionPoolService.observeWrite(player, () -> player.setAbsorptionAmount(8.0F));
        CompoundTag tag = new CompoundTag();
        AbsorptionPoolService.saveExternal(player, tag);
        assertEquals(2.0F, tag.getFloatOr("essence_ascendance.external_absorption", -1.0F));
        // Damage of 5 takes the 2 outside points, then 3 from the pool.
        AbsorptionPoolService.observeWrite(player, () -> player.setAbsorptionAmount(3.0F));
        // The pool is left with 3 (6 - 3), and the player's death empties it.
        assertEquals(3.0F, AbsorptionPoolService.pool(player));
        SkillEffectRuntime.onLivingDeath(player, null);
        assertEquals(0.0F, AbsorptionPoolService.pool(player));
    }
}
