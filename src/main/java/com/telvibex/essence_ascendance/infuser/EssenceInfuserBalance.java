package com.telvibex.essence_ascendance.infuser;

/** Infuser throughput: essence units per second, paid out per tick in twentieths of a second. */
public final class EssenceInfuserBalance {
    /** Essence units an infuser takes per second from its linked crucible. */
    public static final long THROUGHPUT_PER_SECOND = 20L;

    public record Throughput(long amount, int remainderTwentieths) {}

    private EssenceInfuserBalance() {
    }

    /**
     * Whole units a per-second rate yields over the ticks, with the leftover twentieths carried in
     * and out so slow rates still accumulate; a huge rate saturates instead of wrapping.
     */
    public static Throughput throughputForTicks(long ratePerSecond, int ticks, int remainderTwentieths) {
        if (ratePerSecond <= 0L || ticks <= 0) return new Throughput(0L, remainderTwentieths);
        long whole = ratePerSecond / 20L, part = ratePerSecond % 20L * ticks + remainderTwentieths;
        long amount;
        try {
            amount = Math.addExact(Math.multiplyExact(whole, ticks), part / 20L);
        } catch (ArithmeticException saturated) {
            amount = Long.MAX_VALUE;
        }
        return new Throughput(amount, (int) (part % 20L));
    }
}
