/*
 * Reads the config from the loader's config folder, registers the mod's content, then starts its
 * server-side services, all within one synchronized call. The initialized flag lets the steps run
 * only once per class load. Config loading comes first, the content registrations next, then the
 * services.
 */
package com.telvibex.essence_ascendance;

import com.telvibex.essence_ascendance.achievement.AchievementService;
import com.telvibex.essence_ascendance.audio.AudioContent;
import com.telvibex.essence_ascendance.command.EssenceCommands;
import com.telvibex.essence_ascendance.config.EssenceConfigManager;
import com.telvibex.essence_ascendance.crucible.EssenceCrucibleContent;
import com.telvibex.essence_ascendance.equipment.EquipmentGameplayEvents;
import com.telvibex.essence_ascendance.infuser.EssenceInfuserContent;
import com.telvibex.essence_ascendance.item.AscendanceEquipmentContent;
import com.telvibex.essence_ascendance.network.RuntimeBalanceSync;
import com.telvibex.essence_ascendance.network.LatentOreCatalogSync;
import com.telvibex.essence_ascendance.nexus.AscendanceNexusContent;
import com.telvibex.essence_ascendance.projectile.ProjectileContent;
import com.telvibex.essence_ascendance.pylon.EssencePylonContent;
import com.telvibex.essence_ascendance.command.EssenceCommands;
import com.telvibex.essence_ascendance.crucible.EssenceCrucibleChannelService;
import com.telvibex.essence_ascendance.machine.MachineProtection;
import com.telvibex.essence_ascendance.team.MembershipRuntime;

import dev.architectury.platform.Platform;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared main class: registers the mod's content and starts its server-side parts. Loader entry
 * points call init once; later calls do nothing.
 */
public final class EssenceAscendance {
    public static final String MOD_ID = "essence_ascendance";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    /**
     * Read and written only inside the synchronized init, so concurrent entry points cannot both
     * pass the check.
     */
    private static boolean initialized;

    private EssenceAscendance() {}

    public static synchronized void init() {
        if (initialized) {
            return;
        }
        // Set before any step runs, so if a later step throws, every later call still returns at
        // once instead of registering content a second time.
        initialized = true;
        // The config is loaded before any content or service below is registered or started.
        EssenceConfigManager.load(Platform.getConfigFolder());
        EssenceCrucibleContent.register();
        EssenceInfuserContent.register();
        AscendanceEquipmentContent.register();
        EssencePylonContent.register();
        AscendanceNexusContent.register();
        ProjectileContent.ENTITY_TYPES.register();
        // Starts the network services and the per-player tick.
        EquipmentGameplayEvents.init();
        MembershipRuntime.init();
        RuntimeBalanceSync.init();
        LatentOreCatalogSync.init();
        MachineProtection.init();
        EssenceCrucibleChannelService.init();
        AudioContent.init();
        EssenceCommands.init();
        AchievementService.init();
        // Logged only when every step above returned without throwing.
        LOGGER.info("Essence Ascendance initialized");
    }
}
