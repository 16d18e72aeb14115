package com.telvibex.essence_ascendance.projectile;

import com.telvibex.essence_ascendance.gameplay.CombatOutcome;

import java.util.UUID;

/** What the runtime keeps about a tracked projectile: its owner, whether it was turned, and its cause. */
public final class ProjectileState {
    public final UUID owner;
    public final CombatOutcome.Cause combatCause;
    public boolean redirected;

    public ProjectileState(UUID owner, CombatOutcome.Cause combatCause) {
        this.owner = owner;
        this.combatCause = combatCause;
    }
}
