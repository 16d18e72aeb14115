package com.telvibex.essence_ascendance.balance.generated;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.LongAdder;

/**
 * Counters and phase timings of balance generation, kept for the generation report.
 */
public final class BalancePerformance {
    private static final Map<String, LongAdder> COUNTERS = new ConcurrentHashMap<>();

    private BalancePerformance() {
    }

    public static void increment(String name) {
        count(name, 1L);
    }

    public static void count(String name, long amount) {
        COUNTERS.computeIfAbsent(name, ignored -> new LongAdder()).add(amount);
    }

    /** Times a phase; closing the scope adds the elapsed nanoseconds under the phase's name. */
    public static Scope phase(String name) {
        long start = System.nanoTime();
        return () -> count("phase_" + name + "_nanos", System.nanoTime() - start);
    }

    public interface Scope extends AutoCloseable {
        @Override
        void close();
    }
}
