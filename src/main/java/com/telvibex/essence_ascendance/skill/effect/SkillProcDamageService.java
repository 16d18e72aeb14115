package com.telvibex.essence_ascendance.skill.effect;

import com.telvibex.essence_ascendance.gameplay.CombatOutcome;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

/** The skill proc whose damage is being dealt on this thread, so outcomes credit its owner. */
public final class SkillProcDamageService {
    /** A kind of proc; reflectedOutcome tells whether its damage reports outcomes like a direct hit. */
    public record Kind(String id, boolean reflectedOutcome) {
    }

    /** A running proc: its owner, kind, the combat cause that started it and the proc it runs within. */
    public record ProcContext(ServerPlayer owner, Kind kind, CombatOutcome.Cause combatCause, ProcContext parent) {
        /** The proc that started the chain. */
        public ProcContext root() {
            return parent == null ? this : parent.root();
        }
    }

    private static final ThreadLocal<ProcContext> CURRENT = new ThreadLocal<>();

    private SkillProcDamageService() {
    }

    public static ProcContext current() {
        return CURRENT.get();
    }

    /** Deals a proc's damage with it current; a proc inside another keeps the outer one as parent. */
    public static <T> T run(ServerPlayer owner, Kind kind, CombatOutcome.Cause cause, Supplier<T> damage) {
        ProcContext previous = CURRENT.get();
        CURRENT.set(new ProcContext(owner, kind, cause, previous));
        try {
            return damage.get();
        } finally {
            CURRENT.set(previous);
        }
    }
}
