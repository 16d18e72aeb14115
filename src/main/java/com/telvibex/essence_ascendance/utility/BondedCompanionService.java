package com.telvibex.essence_ascendance.utility;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;

/** Companions bonded to a player: a tamed companion whose owner is online empowers it. */
public final class BondedCompanionService {
    private BondedCompanionService() {
    }

    /** The online owner of a server-side owned companion, or null. */
    public static ServerPlayer empoweredOwner(LivingEntity companion) {
        if (!(companion instanceof OwnableEntity owned) || owned.getOwnerReference() == null
                || !(companion.level() instanceof ServerLevel level)) return null;
        return level.getServer().getPlayerList().getPlayer(owned.getOwnerReference().getUUID());
    }
}
