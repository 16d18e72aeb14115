package com.telvibex.essence_ascendance.team.compat.fabric;

import com.telvibex.essence_ascendance.team.compat.FtbTeamsMembershipProvider;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.fabric.FTBTeamsEvents;

import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;

/**
 * Forwards FTB Teams change events to the supplied invalidation hook.
 */
public final class FtbTeamsEventBridgeImpl {
    private FtbTeamsEventBridgeImpl() {
    }

    /** @param invalidate receives the server of the loaded team manager, if any. */
    private static void invalidateCurrent(Consumer<MinecraftServer> invalidate) {
        // FTBTeamsAPI.api() can return null before the mod is initialised, and the manager may not
        // be loaded yet; in either case no server is known, so nothing is invalidated.
        var api = FTBTeamsAPI.api();
        if (api != null && api.isManagerLoaded()) {
            invalidate.accept(api.getManager().getServer());
        }
    }

    /** @param invalidate receives the server whose team data changed. */
    public static void install(Consumer<MinecraftServer> invalidate) {
        // The manager event carries its own manager, so it needs no loaded check, and a save does
        // not invalidate; the other events resolve the server through the current manager.
        FTBTeamsEvents.TEAM_MANAGER.register(
            FtbTeamsMembershipProvider.managerInvalidation(invalidate));
        // Creation, deletion, membership, ownership and property changes all route to the same
        // hook, so callers see one invalidation per change.
        FTBTeamsEvents.TEAM_CREATED.register(
            event -> invalidateCurrent(invalidate));
        FTBTeamsEvents.TEAM_DELETED.register(
            event -> invalidateCurrent(invalidate));
        FTBTeamsEvents.PLAYER_CHANGED_TEAM.register(
            event -> invalidateCurrent(invalidate));
        FTBTeamsEvents.PLAYER_JOINED_PARTY_TEAM.register(
            event -> invalidateCurrent(invalidate));
        FTBTeamsEvents.PLAYER_LEFT_PARTY_TEAM.register(
            event -> invalidateCurrent(invalidate));
        FTBTeamsEvents.PLAYER_TRANSFERRED_OWNERSHIP.register(
            event -> invalidateCurrent(invalidate));
        FTBTeamsEvents.TEAM_PROPERTIES_CHANGED.register(
            event -> invalidateCurrent(invalidate));
    }
}
