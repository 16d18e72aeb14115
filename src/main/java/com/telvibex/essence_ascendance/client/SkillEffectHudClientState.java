package com.telvibex.essence_ascendance.client;

import com.telvibex.essence_ascendance.network.SkillEffectHudSyncService;
import com.telvibex.essence_ascendance.skill.effect.SkillEffectHudEntry;

import dev.architectury.networking.NetworkManager;

import java.util.List;

/** The skill effect cards the server last sent; each payload replaces the whole list. */
public final class SkillEffectHudClientState {
    private static List<SkillEffectHudEntry> entries = List.of();
    private static boolean initialized;

    private SkillEffectHudClientState() {
    }

    public static void init() {
        if (initialized) return;
        initialized = true;
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, SkillEffectHudSyncService.Payload.TYPE,
                SkillEffectHudSyncService.Payload.CODEC, (payload, context) -> ClientPacketDispatch.queue(context,
                        () -> entries = payload.entries()));
    }

    public static List<SkillEffectHudEntry> entries() {
        return entries;
    }
}
