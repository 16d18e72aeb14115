/*
 * Keeps a per-thread stack of harvest scopes so code inside a block break can learn whether the
 * starting block was really removed. begin pushes a scope for a position and state. removed marks
 * the innermost scope committed when a matching removal is reported, and close pops it. Scopes
 * must close in reverse order of begin, as with nested try-with-resources, or close throws.
 */
package com.telvibex.essence_ascendance.gathering;

import java.util.ArrayDeque;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

public final class CommittedHarvest {
    /**
     * Each thread has its own stack, and the stack is removed from the thread once it empties.
     */
    private static final ThreadLocal<ArrayDeque<Scope>> SCOPES = new ThreadLocal<>();

    private CommittedHarvest() {
    }

    public static Scope begin(ServerLevel level, BlockPos position, BlockState source) {
        ArrayDeque<Scope> scopes = SCOPES.get();
        if (scopes == null) {
            scopes = new ArrayDeque<>();
            SCOPES.set(scopes);
        }
        Scope scope = new Scope(level, position.immutable(), source);
        scopes.push(scope);
        return scope;
    }

    public static void removed(ServerLevel level, BlockPos position, BlockState before, boolean removed) {
        ArrayDeque<Scope> scopes = SCOPES.get();
        Scope scope = scopes == null ? null : scopes.peek();
        // Only the innermost scope is checked. The state must be the same instance as at begin,
        // not air, actually removed, and now replaced at that position.
        if (scope == null || scope.level != level || !scope.position.equals(position) || scope.source != before
                || before.isAir() || !removed || level.getBlockState(position) == before) {
            return;
        }
        scope.removed = true;
    }

    public static final class Scope implements AutoCloseable {
        private final ServerLevel level;
        private final BlockPos position;
        private final BlockState source;
        private boolean removed;
        private boolean closed;

        private Scope(ServerLevel level, BlockPos position, BlockState source) {
            this.level = level;
            this.position = position;
            this.source = source;
        }

        public boolean committed() {
            return removed;
        }

        @Override
        public void close() {
            // Closing twice is harmless, because the second call returns here.
            if (closed) {
                return;
            }
            ArrayDeque<Scope> scopes = SCOPES.get();
            if (scopes == null || scopes.peek() != this) {
                throw new IllegalStateException("Harvest scopes closed out of order");
            }
            scopes.pop();
            if (scopes.isEmpty()) {
                SCOPES.remove();
            }
            closed = true;
        }
    }
}
