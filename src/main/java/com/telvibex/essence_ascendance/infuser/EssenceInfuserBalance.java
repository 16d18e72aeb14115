package com.telvibex.essence_ascendance.infuser;

/** Throughput arithmetic of essence transfers. */
public final class EssenceInfuserBalance {
    private EssenceInfuserBalance() {}

    /** Whole units moved in the given ticks at a per-second rate, with the leftover twentieths carried on. */
    public record Throughput(long amount, int remainderTwentieths) {}

    public static Throughput throughputForTicks(long ratePerSecond, int ticks, int remainderTwentieths) {
        long twentieths = Math.addExact(Math.multiplyExact(ratePerSecond, ticks), remainderTwentieths);
        return new Throughput(twentieths / 20L, (int) (twentieths % 20L));
    }
}
