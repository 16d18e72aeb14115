package com.telvibex.essence_ascendance.client;

import com.telvibex.essence_ascendance.network.SkillEffectHudSyncService;
import com.telvibex.essence_ascendance.network.SkillHudPreferencePayload;
import com.telvibex.essence_ascendance.skill.effect.SkillEffectHudEntry;

import dev.architectury.networking.NetworkManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.Identifier;

/**
 * The skill effect cards the server last sent (each payload replaces the whole list) and the skills
 * whose cards this client asked to hide.
 */
public final class SkillEffectHudClientState {
    private static List<SkillEffectHudEntry> entries = List.of();
    private static final Set<Identifier> HIDDEN = new HashSet<>();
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

    public static boolean hidden(Identifier skill) {
        return HIDDEN.contains(skill);
    }

    /** Asks the server, from the open menu, to show or hide the skill's card. */
    public static void show(int menuId, Identifier skill, boolean shown) {
        if (shown) HIDDEN.remove(skill);
        else HIDDEN.add(skill);
        NetworkManager.sendToServer(new SkillHudPreferencePayload(menuId, skill, shown));
    }
}
