package com.telvibex.essence_ascendance.worldgen;

import com.telvibex.essence_ascendance.ore.LatentOreItems;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;

/**
 * The hosts latent ore takes on a server: the primary substrates that have a latent ore item.
 * Chosen once per server, so every player is sent the same catalog.
 */
public final class PrimarySubstrateDiscovery {
    private static final Map<MinecraftServer, Set<Identifier>> SELECTED = new WeakHashMap<>();

    private PrimarySubstrateDiscovery() {}

    public static synchronized Set<Identifier> selectedHostIds(MinecraftServer server) {
        return SELECTED.computeIfAbsent(server, ignored -> LatentOreItems.registeredHostIds());
    }
}
