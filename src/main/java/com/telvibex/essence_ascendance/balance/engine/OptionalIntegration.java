package com.telvibex.essence_ascendance.balance.engine;

import com.telvibex.essence_ascendance.EssenceAscendance;

import java.util.Optional;
import java.util.function.Supplier;

/**
 * Guard around calls into optional outside mods: a call that throws (or finds the mod's classes
 * missing) becomes a failed attempt with a logged warning instead of breaking the caller.
 */
public final class OptionalIntegration {
    private OptionalIntegration() {}

    public static <T> Attempt<T> attempt(String integration, String action, Supplier<T> call) {
        try {
            return new Attempt<>(Optional.ofNullable(call.get()), null);
        } catch (RuntimeException | LinkageError failure) {
            String detail = failure.getClass().getSimpleName()
                    + (failure.getMessage() == null ? "" : ": " + failure.getMessage());
            warn(integration, action + " failed: " + detail);
            return new Attempt<>(Optional.empty(), detail);
        }
    }

    public static void warn(String integration, String detail) {
        EssenceAscendance.LOGGER.warn("[{}] {}", integration, detail);
    }

    /** A guarded call's value, or the failure text when it threw. */
    public record Attempt<T>(Optional<T> value, String failure) {
        public boolean succeeded() {
            return failure == null;
        }
    }
}
