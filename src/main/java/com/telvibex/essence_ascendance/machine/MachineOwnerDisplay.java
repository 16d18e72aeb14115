/*
 * Builds readable owner labels for machines. A player name comes from the online player list and
 * then the server's name cache, and a team name comes from native membership data or an installed
 * membership provider. Each lookup falls back to a fixed placeholder string instead of returning
 * null.
 */
package com.telvibex.essence_ascendance.machine;

import com.telvibex.essence_ascendance.balance.engine.OptionalIntegration;
import com.telvibex.essence_ascendance.data.EssenceSavedData;
import com.telvibex.essence_ascendance.team.MembershipAuthority;
import com.telvibex.essence_ascendance.team.MembershipProviders;
import com.telvibex.essence_ascendance.team.MembershipRuntime;
import com.telvibex.essence_ascendance.team.PoolId;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;

public final class MachineOwnerDisplay {

    private MachineOwnerDisplay() {
    }

    public static String playerName(MinecraftServer server, UUID player) {
        return playerName(server, player, "Unknown player");
    }

    /**
     * Online players are checked before the name cache, and the fallback is used when neither
     * knows the UUID or the UUID is null.
     */
    private static String playerName(MinecraftServer server, UUID player, String fallback) {
        if (player == null) return fallback;
        ServerPlayer online = server.getPlayerList().getPlayer(player);
        if (online != null) return online.nameAndId().name();
        return server.services().nameToIdCache().get(player)
                .map(NameAndId::name)
                .orElse(fallback);
    }

    public static String teamName(MinecraftServer server, PoolId pool) {
        if (pool == null || pool.kind() != PoolId.Kind.TEAM) return "Unknown team";
        if (pool.authority() == MembershipAuthority.NATIVE) {
            String name = EssenceSavedData.get(server).nativeMembership().name(pool);
            // The native store returns the pool id string when a team has no name, and that case
            // is shown as "Unnamed team".
            return name.equals(pool.id().toString()) ? "Unnamed team" : name;
        }
        MembershipProviders.Installed installed = MembershipRuntime.provider(pool.authority());
        if (installed == null || installed.provider() == null) return "Unknown team";
        // The provider call goes through OptionalIntegration.attempt. Its nested optional is
        // flattened, so an empty result at either level gives "Unknown team".
        return OptionalIntegration.attempt(pool.authority().id(), "read team display name",
                        () -> installed.provider().teamName(server, pool.id()))
                .value()
                .flatMap(name -> name)
                .orElse("Unknown team");
    }

    /** Owner label for a machine: "Unbound", the team name, or the personal owner's name. */
    public static String ownerName(MinecraftServer server, MachineBinding binding, UUID placer, String placerName) {
        // Team pools show the team name. Personal pools show the owner's player name.
        if (binding.pool() == null) return "Unbound";
        if (binding.pool().kind() == PoolId.Kind.TEAM) return teamName(server, binding.pool());
        // The stored placer name is used only when the personal owner is the placer and the name
        // is not blank. For example, if the owner is the placer but is offline and missing from
        // the cache, the placer name is shown instead of "Unknown player".
        String fallback = binding.personalOwner() != null && binding.personalOwner().equals(placer)
                && placerName != null && !placerName.isBlank()
                ? placerName : "Unknown player";
        return playerName(server, binding.personalOwner(), fallback);
    }
}
