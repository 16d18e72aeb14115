package com.telvibex.essence_ascendance.utility;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/** A player's utility sense and the ledger of mobs it tracks for them. */
public final class UtilitySenseService {
    private UtilitySenseService() {
    }

    /**
     * Whether the target is in the player's ledger. No skill or line of the build puts a mob in a
     * ledger, so every ledger is empty and a kill is never ledger-eligible.
     */
    public static boolean ledgerEligible(ServerPlayer player, LivingEntity target) {
        return false;
    }
}
