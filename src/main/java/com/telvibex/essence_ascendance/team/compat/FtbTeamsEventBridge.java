/*
 * Entry point for installing FTB Teams event listeners; Architectury's ExpectPlatform replaces
 * this body with the active platform's FtbTeamsEventBridgeImpl.install.
 */
package com.telvibex.essence_ascendance.team.compat;

import com.telvibex.essence_ascendance.team.compat.fabric.FtbTeamsEventBridgeImpl;

import dev.architectury.injectables.annotations.ExpectPlatform;

import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;

public final class FtbTeamsEventBridge {
    private FtbTeamsEventBridge() {
    }

    @ExpectPlatform
    public static void install(Consumer<MinecraftServer> invalidate) {
        FtbTeamsEventBridgeImpl.install(invalidate);
    }
}
