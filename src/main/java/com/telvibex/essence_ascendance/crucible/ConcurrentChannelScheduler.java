/*
 * Meters an amount from each registered source out to the receivers linked to it, once every
 * INTERVAL ticks. Sources are registered by identity. Each source-receiver entry returns a
 * Session, and its generation tells stale handles apart. tick must be called once per tick: every
 * call builds up per-source and per-receiver budgets, and on interval ticks it splits each
 * source's budget among its consumers' demands through allocate, delivers it, and discards what
 * was left unspent. Per-entry results stay readable through feedback until they go stale.
 */
package com.telvibex.essence_ascendance.crucible;

import com.telvibex.essence_ascendance.infuser.EssenceInfuserBalance;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.LongSupplier;

public final class ConcurrentChannelScheduler<S, R> {
    /**
     * Dispatch runs only on ticks divisible by this, and budgets added on the ticks between build
     * up until then; feedback stays fresh for twice this many ticks.
     */
    public static final int INTERVAL = 4;

    public record Key<S, R>(S source, R receiver) {}

    /**
     * generation comes from a counter that only rises, so a Session equals the live one only while
     * no later register has replaced its entry.
     */
    public record Session<S, R>(Key<S, R> key, long generation) {}

    public record Feedback(long tick, long allocated, long transferred, boolean consuming) {}

    /**
     * A negative demand counts as zero, and a negative ratePerSecond adds no cap for its receiver;
     * deliver must return between zero and the grant, or tick throws IllegalStateException.
     */
    public interface Consumer {
        boolean valid();

        long demand();

        long ratePerSecond();

        long deliver(long grant);
    }

    // Scales an amount moved per dispatch interval up to a per-second figure.
    public static BigInteger sampledPerSecond(long rate) {
        // With INTERVAL at 4 the factor is 20 / 4 = 5, so a dispatch moving 12 reads as 60;
        // BigInteger keeps the product from overflowing.
        return BigInteger.valueOf(rate)
                .multiply(BigInteger.valueOf(20L / INTERVAL));
    }

    private final class Source {
        final Object identity;
        final LongSupplier rate;
        final BooleanSupplier valid;
        final Budget budget = new Budget();
        /**
         * Advances on each dispatch that delivered anything; taken modulo the entry count, it
         * picks which entry is served first.
         */
        long cursor;

        Source(Object identity, LongSupplier rate, BooleanSupplier valid) {
            this.identity = identity;
            this.rate = rate;
            this.valid = valid;
        }
    }

    private final class Entry {
        final Session<S, R> session;
        final Object identity;
        final long revision;
        final Source source;
        final Consumer consumer;
        /**
         * feedbackTick stays Long.MIN_VALUE until the entry's first dispatch round, and feedback
         * reads that as no data.
         */
        long feedbackTick = Long.MIN_VALUE, allocated, transferred;
        boolean consuming;

        Entry(Session<S, R> session, Object identity, long revision, Source source, Consumer consumer) {
            this.session = session;
            this.identity = identity;
            this.revision = revision;
            this.source = source;
            this.consumer = consumer;
        }
    }

    /**
     * whole is what may still be spent this interval; remainder is passed to throughputForTicks
     * and replaced by what it returns, so it carries over even when tick zeroes whole.
     */
    private static final class Budget {
        long whole;
        int remainder;

        void advance(long rate) {
            if (rate <= 0L) return;
            var value = EssenceInfuserBalance.throughputForTicks(rate, 1, remainder);
            remainder = value.remainderTwentieths();
            whole = saturatedAdd(whole, value.amount());
        }
    }

    /**
     * Source insertion order sets the candidate order that tick rotates, and entry order sets the
     * list that dispatch walks from each source's cursor.
     */
    private final Map<S, Source> sources = new LinkedHashMap<>();
    private final Map<Key<S, R>, Entry> entries = new LinkedHashMap<>();
    /**
     * Holds budgets only for receivers that some entry caps with a non-negative rate.
     */
    private final Map<R, Budget> receivers = new HashMap<>();
    /**
     * generation survives clear, so old sessions never match new ones; sourceCursor rotates which
     * candidate source dispatches first.
     */
    private long generation, sourceCursor;
    private long lastTick = Long.MIN_VALUE;

    public void source(S key, Object identity, LongSupplier rate, BooleanSupplier valid) {
        var existing = sources.get(key);
        // The same identity object keeps the existing source, with its suppliers and built-up
        // budget; a different identity drops the old source and all its entries first.
        if (existing != null && existing.identity == identity) return;
        if (existing != null) removeSource(key, existing.identity);
        sources.put(key, new Source(identity, rate, valid));
    }

    public Session<S, R> register(S source, R receiver, Object identity, long revision, Consumer consumer) {
        var channel = Objects.requireNonNull(sources.get(source), "Unregistered source");
        var key = new Key<>(source, receiver);
        var existing = entries.get(key);
        // Identity is compared by reference; when source object, identity and revision all match,
        // the existing session is returned and the passed consumer is not installed.
        if (existing != null && existing.source == channel && existing.identity == identity && existing.revision == revision) {
            return existing.session;
        }
        // Otherwise a new generation replaces the entry, which resets its feedback and makes the
        // previous session no longer current; incrementExact throws rather than wrap.
        var session = new Session<>(key, Math.incrementExact(generation));
        generation = session.generation();
        entries.put(key, new Entry(session, identity, revision, channel, consumer));
        return session;
    }

    public Session<S, R> registerExclusive(S source, R receiver, Object identity, long revision, Consumer consumer) {
        var channel = Objects.requireNonNull(sources.get(source), "Unregistered source");
        if (!channel.valid.getAsBoolean() || !consumer.valid()) return null;
        var session = register(source, receiver, identity, revision, consumer);
        // Every other entry feeding the same receiver, from any source, is dropped, so this
        // session becomes the receiver's only entry.
        entries.entrySet().removeIf(entry -> entry.getKey().receiver().equals(receiver)
                && !entry.getValue().session.equals(session));
        return session;
    }

    public boolean current(Session<S, R> session) {
        var entry = session == null ? null : entries.get(session.key());
        // The entry must still hold this generation, and the source registered under the key must
        // still be the same object the entry was bound to.
        return entry != null && entry.session.equals(session)
                && sources.get(session.key().source()) == entry.source;
    }

    public void remove(Session<S, R> session) {
        if (current(session)) entries.remove(session.key());
    }

    public void removeSource(S key, Object identity) {
        var source = sources.get(key);
        // A different identity object leaves the source in place, so a holder of a replaced
        // identity cannot remove its successor.
        if (source == null || source.identity != identity) return;
        sources.remove(key);
        entries.entrySet().removeIf(entry -> entry.getValue().source == source);
    }

    public boolean sourceCurrent(S key, Object identity) {
        return sources.containsKey(key) && sources.get(key).identity == identity;
    }

    public void removeReceiver(R receiver, Object identity) {
        entries.entrySet().removeIf(entry -> entry.getKey().receiver().equals(receiver)
                && entry.getValue().identity == identity);
    }

    public List<Session<S, R>> sessions() {
        return entries.values().stream().map(entry -> entry.session).toList();
    }

    public Feedback feedback(Session<S, R> session) {
        if (!current(session)) return new Feedback(Long.MIN_VALUE, 0L, 0L, false);
        var entry = entries.get(session.key());
        // With feedbackTick 100, lastTick 108 still reports the values and 109 reports zeros; the
        // consuming flag is read live from the consumer each time.
        var fresh = entry.feedbackTick != Long.MIN_VALUE
                && lastTick - entry.feedbackTick <= INTERVAL * 2L;
        return new Feedback(entry.feedbackTick, fresh ? entry.allocated : 0L,
                fresh ? entry.transferred : 0L, entry.consumer.valid()
                && entry.consumer.demand() > 0L && entry.consumer.ratePerSecond() != 0L);
    }

    /** What the session moved in its last dispatch round, zero once that round is stale. */
    public long transferred(Session<S, R> session) {
        return feedback(session).transferred();
    }

    /** The same for the entry of this source and receiver, when it belongs to the given identity. */
    public long transferred(S source, R receiver, Object identity) {
        var entry = entries.get(new Key<>(source, receiver));
        return entry == null || entry.identity != identity ? 0L : transferred(entry.session);
    }

    public long demand(Session<S, R> session) {
        if (!current(session)) return 0L;
        var consumer = entries.get(session.key()).consumer;
        return consumer.valid() ? Math.max(0L, consumer.demand()) : 0L;
    }

    public void clear() {
        sources.clear();
        entries.clear();
        receivers.clear();
        // Resetting lastTick lets the next tick run even if it repeats the last number.
        lastTick = Long.MIN_VALUE;
    }

    public void tick(long tick) {
        // A repeated tick number is ignored, so budgets build up at most once per tick.
        if (tick == lastTick) return;
        lastTick = tick;
        for (var item : List.copyOf(sources.entrySet())) {
            var source = item.getValue();
            // Sources that fail their validity check are removed with their entries; valid ones
            // add their rate, with negatives clamped to zero.
            if (!source.valid.getAsBoolean()) removeSource(item.getKey(), source.identity);
            else source.budget.advance(Math.max(0L, source.rate.getAsLong()));
        }
        for (var entry : List.copyOf(entries.values()))
            if (!entry.consumer.valid()) remove(entry.session);
        var capacities = new HashMap<R, Long>();
        for (var entry : List.copyOf(entries.values())) {
            var rate = entry.consumer.ratePerSecond();
            // A receiver's cap is the smallest non-negative rate among its entries: rates 8, -1
            // and 5 give 5, while only negative rates leave it uncapped.
            if (rate >= 0L) capacities.merge(entry.session.key().receiver(), rate, Math::min);
        }
        receivers.keySet().retainAll(capacities.keySet());
        capacities.forEach((receiver, rate) -> receivers
                .computeIfAbsent(receiver, ignored -> new Budget()).advance(rate));
        // floorMod keeps negative tick numbers on the same grid; other ticks only build up budget.
        if (Math.floorMod(tick, INTERVAL) != 0L) return;
        for (var entry : entries.values()) {
            entry.feedbackTick = tick;
            entry.allocated = entry.transferred = 0L;
            // Feedback for every entry is cleared before delivery, so values from the previous
            // round never mix in.
            entry.consuming = entry.consumer.valid() && entry.consumer.demand() > 0L
                    && entry.consumer.ratePerSecond() != 0L;
        }
        var grouped = new IdentityHashMap<Source, List<Entry>>();
        for (var entry : List.copyOf(entries.values()))
            grouped.computeIfAbsent(entry.source, ignored -> new ArrayList<>()).add(entry);
        var candidates = new ArrayList<Map.Entry<S, Source>>();
        for (var item : List.copyOf(sources.entrySet()))
            if (item.getValue().budget.whole > 0L && grouped.getOrDefault(item.getValue(), List.of()).stream()
                    .anyMatch(entry -> current(entry.session) && entry.consumer.valid()
                            && entry.consumer.demand() > 0L
                            && (!capacities.containsKey(entry.session.key().receiver())
                            || receivers.get(entry.session.key().receiver()).whole > 0L)))
                    candidates.add(item);
        if (!candidates.isEmpty())
            Collections.rotate(candidates, -Math.floorMod(sourceCursor++, candidates.size()));
        for (var item : candidates)
            dispatch(item.getValue(), grouped.getOrDefault(item.getValue(), List.of()), capacities);
        // Unspent source and receiver budget is dropped rather than carried into the next
        // interval.
        for (var source : sources.values()) source.budget.whole = 0L;
        for (var receiver : receivers.values()) receiver.whole = 0L;
    }

    private void dispatch(Source source, List<Entry> entries,
                          Map<R, Long> limits) {
        // Entries that took less than offered, had no demand or went invalid; later rounds skip
        // them.
        var exhausted = new HashSet<Entry>();
        long remaining = source.budget.whole;
        if (remaining == 0L || entries.isEmpty()) return;
        int cursor = Math.floorMod(source.cursor, entries.size());
        // Allocation repeats while budget remains, so what one entry leaves unused goes to the
        // others in the next round.
        while (remaining > 0L && exhausted.size() < entries.size()) {
            long[] demand = new long[entries.size()];
            for (int index = 0; index < demand.length; index++) {
                var entry = entries.get(index);
                if (exhausted.contains(entry) || !current(entry.session)
                        || !entry.consumer.valid()) continue;
                demand[index] = Math.max(0L, entry.consumer.demand());
                var receiver = entry.session.key().receiver();
                if (limits.containsKey(receiver))
                    demand[index] = Math.min(demand[index], receivers.get(receiver).whole);
            }
            long[] awards = allocate(remaining, demand, cursor);
            boolean progress = false;
            int previous = exhausted.size();
            for (int offset = 0; offset < entries.size(); offset++) {
                int index = (cursor + offset) % entries.size();
                var entry = entries.get(index);
                long award = awards[index];
                if (award == 0L) {
                    if (demand[index] == 0L) exhausted.add(entry);
                    continue;
                }
                // Rechecked because deliveries to earlier entries in this pass run consumer code
                // between the demand read and now.
                if (!current(entry.session) || !entry.consumer.valid()) {
                    exhausted.add(entry);
                    continue;
                }
                var receiver = entry.session.key().receiver();
                // The award is capped again against the live receiver budget and demand, which
                // earlier deliveries in this pass may have lowered.
                if (limits.containsKey(receiver))
                    award = Math.min(award, receivers.get(receiver).whole);
                award = Math.min(award, Math.max(0L, entry.consumer.demand()));
                long result = award == 0L ? 0L : entry.consumer.deliver(award);
                entry.allocated = saturatedAdd(entry.allocated, award);
                entry.transferred = saturatedAdd(entry.transferred, Math.max(0L, result));
                // allocated and transferred are recorded before a result outside 0..award throws.
                if (result < 0L || result > award) throw new IllegalStateException(
                        "Consumer exceeded its grant");
                remaining -= result;
                if (limits.containsKey(receiver)) receivers.get(receiver).whole -= result;
                progress |= result > 0L;
                // Taking less than granted marks the entry full for the rest of this dispatch.
                if (result < award) exhausted.add(entry);
            }
            // A pass that delivered nothing and exhausted no new entry would repeat unchanged, so
            // the loop stops.
            if (!progress && exhausted.size() == previous) break;
        }
        if (remaining < source.budget.whole) source.cursor++;
    }

    // Splits the budget evenly among unmet demands, handing the remainder out starting at the cursor.
    public static long[] allocate(long budget, long[] demands, int cursor) {
        long[] awards = new long[demands.length];
        while (budget > 0L) {
            int wanting = 0;
            for (int index = 0; index < demands.length; index++) if (demands[index] > awards[index]) wanting++;
            // Stops once every demand is met, so part of the budget can stay unspent; an empty
            // array also ends here.
            if (wanting == 0) break;
            long base = budget / wanting, extra = budget % wanting;
            for (int offset = 0; offset < demands.length; offset++) {
                int index = Math.floorMod(cursor + offset, demands.length);
                if (demands[index] <= awards[index]) continue;
                // Example with budget 10, demands [2, 10, 10] and cursor 1: base 3 with one extra
                // gives index 1 four, index 2 three and index 0 two; the leftover 1 goes to index
                // 1, ending at [2, 5, 3].
                long award = Math.min(base + (extra-- > 0L ? 1 : 0),
                        demands[index] - awards[index]);
                awards[index] += award;
                budget -= award;
            }
        }
        return awards;
    }

    public static long saturatedAdd(long left, long right) {
        // Caps at Long.MAX_VALUE instead of wrapping when a non-negative right operand would
        // overflow.
        return left > Long.MAX_VALUE - right ? Long.MAX_VALUE : left + right;
    }
}
