package com.telvibex.essence_ascendance.movement;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/** The movement keys each player last reported, and the server tick they arrived. */
public final class MovementAbilityService {
    record Held(MovementAbilityInput input, long tick) {
    }

    private static final Map<UUID, Held> HELD = new ConcurrentHashMap<>();

    private MovementAbilityService() {
    }

    public static void input(ServerPlayer player, MovementAbilityInput input) {
        HELD.put(player.getUUID(), new Held(input, player.level().getServer().getTickCount()));
    }

    /** Whether the flag was held in a report younger than the timeout. */
    public static boolean held(ServerPlayer player, int flag, int timeoutTicks) {
        Held held = HELD.get(player.getUUID());
        return held != null && (held.input().flags() & flag) != 0
                && player.level().getServer().getTickCount() - held.tick() < timeoutTicks;
    }

    public static void forget(ServerPlayer player) {
        HELD.remove(player.getUUID());
    }
}
