package com.telvibex.essence_ascendance.projectile;

import com.telvibex.essence_ascendance.gameplay.CombatOutcome;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;

/** The projectiles the mod follows: who shot each and the combat cause its hits inherit. */
public final class ProjectileRuntime {
    private static final Map<Projectile, ProjectileState> STATES = new WeakHashMap<>();

    private ProjectileRuntime() {
    }

    /** Follows a projectile the player shot, with the cause of the shot. */
    public static synchronized ProjectileState track(Projectile projectile, ServerPlayer owner, CombatOutcome.Cause cause) {
        ProjectileState state = new ProjectileState(owner.getUUID(), cause);
        STATES.put(projectile, state);
        return state;
    }

    public static synchronized ProjectileState state(Projectile projectile) {
        return STATES.get(projectile);
    }

    /** The projectile still belongs to the owner it was tracked for. */
    public static boolean validOwnership(Projectile projectile, ProjectileState state) {
        Entity owner = projectile.getOwner();
        return owner != null && owner.getUUID().equals(state.owner);
    }
}
