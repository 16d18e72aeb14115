package com.telvibex.essence_ascendance;

import com.telvibex.essence_ascendance.attunement.AttunementGameplay;
import com.telvibex.essence_ascendance.audio.AudioContent;
import com.telvibex.essence_ascendance.command.EssenceCommands;
import com.telvibex.essence_ascendance.config.EssenceConfigManager;
import com.telvibex.essence_ascendance.crucible.EssenceCrucibleContent;
import com.telvibex.essence_ascendance.infuser.EssenceInfuserContent;
import com.telvibex.essence_ascendance.item.AscendanceEquipmentContent;
import com.telvibex.essence_ascendance.network.RuntimeBalanceSync;
import com.telvibex.essence_ascendance.network.LatentOreCatalogSync;
import com.telvibex.essence_ascendance.network.AscendanceNexusNetworkService;
import com.telvibex.essence_ascendance.network.EssencePylonNetworkService;
import com.telvibex.essence_ascendance.nexus.AscendanceNexusContent;
import com.telvibex.essence_ascendance.pylon.EssencePylonContent;
import com.telvibex.essence_ascendance.command.EssenceCommands;
import com.telvibex.essence_ascendance.crucible.EssenceCrucibleChannelService;
import com.telvibex.essence_ascendance.machine.MachineProtection;
import com.telvibex.essence_ascendance.mapping.ItemEssenceMappings;
import com.telvibex.essence_ascendance.network.EssenceCrucibleNetworkService;
import com.telvibex.essence_ascendance.network.ItemEssenceTooltipSyncService;
import com.telvibex.essence_ascendance.network.TransientVisualDispatch;
import com.telvibex.essence_ascendance.network.TeamInterfaceNetworkService;
import com.telvibex.essence_ascendance.team.MembershipRuntime;

import dev.architectury.platform.Platform;

import com.telvibex.essence_ascendance.lifecycle.PlayerRuntimeLifecycleService;
import com.telvibex.essence_ascendance.movement.TraversalService;
import com.telvibex.essence_ascendance.network.AttunementMovementIntentService;
import com.telvibex.essence_ascendance.network.MovementAbilityInputService;
import com.telvibex.essence_ascendance.network.SkillEffectHudSyncService;
import com.telvibex.essence_ascendance.skill.effect.SkillEffectRuntime;
import dev.architectury.event.events.common.TickEvent;
import net.minecraft.server.level.ServerPlayer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared main class: registers the mod's content and starts its server-side parts. Loader entry
 * points call init once; later calls do nothing.
 */
public final class EssenceAscendance {
    public static final String MOD_ID = "essence_ascendance";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    private static boolean initialized;

    private EssenceAscendance() {}

    public static synchronized void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        EssenceConfigManager.load(Platform.getConfigFolder());
        EssenceCrucibleContent.register();
        EssenceInfuserContent.register();
        AscendanceEquipmentContent.register();
        EssencePylonContent.register();
        AscendanceNexusContent.register();
        EssencePylonNetworkService.init();
        AscendanceNexusNetworkService.init();
        MembershipRuntime.init();
        RuntimeBalanceSync.init();
        LatentOreCatalogSync.init();
        MachineProtection.init();
        ItemEssenceMappings.init();
        ItemEssenceTooltipSyncService.init();
        EssenceCrucibleChannelService.init();
        EssenceCrucibleNetworkService.init();
        AudioContent.init();
        TransientVisualDispatch.init();
        TeamInterfaceNetworkService.init();
        EssenceCommands.init();
        SkillEffectHudSyncService.init();
        AttunementMovementIntentService.init();
        MovementAbilityInputService.init();
        PlayerRuntimeLifecycleService.init();
        // The skill steps of EquipmentGameplayEvents' per-player tick, in its order, until that
        // class is in the build.
        TickEvent.PLAYER_POST.register(player -> {
            if (player instanceof ServerPlayer serverPlayer) {
                SkillEffectRuntime.tick(serverPlayer);
                TraversalService.tickSurfaceBuoyancy(serverPlayer);
                AttunementGameplay.tick(serverPlayer);
                SkillEffectHudSyncService.syncIfNeeded(serverPlayer);
            }
        });
        LOGGER.info("Essence Ascendance initialized");
    }
}
