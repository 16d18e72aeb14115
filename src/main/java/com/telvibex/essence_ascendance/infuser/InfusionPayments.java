/*
 * Computes infusion payments as per-type amounts keyed by Identifier and records which pool funded
 * them. next checks one exact payment step, plan spreads a budget over unpaid requirements, and
 * total sums the result. Funding provenance maps each pool to its per-type amounts. attribute
 * merges costs into it as new unmodifiable maps, and saveFunding and loadFunding convert it to and
 * from an NBT list; the CompoundTag overload chains these as read, merge and write.
 */
package com.telvibex.essence_ascendance.infuser;

import com.telvibex.essence_ascendance.data.NbtVersionCompat;
import com.telvibex.essence_ascendance.team.PoolId;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.ToLongFunction;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;

public final class InfusionPayments {
    private InfusionPayments() {}

    /**
     * addExact runs first, so overflow throws ArithmeticException before any range check. After
     * that, with required 10 and current 7, an addition of 3 is allowed (giving 10) but 4 is
     * rejected.
     */
    public static long next(long required, long current, long addition) {
        long next = Math.addExact(current, addition);
        if (required <= 0L || current < 0L || addition <= 0L || next > required) throw new IllegalArgumentException("Infusion payment exceeds exact requirement");
        return next;
    }

    public static Map<Identifier, Long> plan(Map<Identifier, Long> requirements,
            ToLongFunction<Identifier> paid, ToLongFunction<Identifier> stock, long budget) {
        Map<Identifier, Long> result = new LinkedHashMap<>();
        for (Map.Entry<Identifier, Long> entry : requirements.entrySet()) {
            long room = entry.getValue() - paid.applyAsLong(entry.getKey());
            // Room is clamped at zero, then capped by stock and by the remaining budget. With
            // budget 5, a type needing 4 with 1 paid and stock 10 takes 3, and the next type
            // needing 6 with stock 2 takes 2; the budget then reaches zero and the loop stops.
            long amount = Math.min(budget, Math.min(Math.max(0L, room), stock.applyAsLong(entry.getKey())));
            if (amount <= 0L) continue;
            result.put(entry.getKey(), amount);
            if ((budget -= amount) == 0L) break;
        }
        return result;
    }

    public static long total(Map<Identifier, Long> amounts) {
        long total = 0L;
        for (long amount : amounts.values()) total = Math.addExact(total, amount);
        return total;
    }

    public static Map<PoolId, Map<Identifier, Long>> attribute(Map<PoolId, Map<Identifier, Long>> prior,
            PoolId pool, Map<Identifier, Long> costs) {
        Objects.requireNonNull(pool);
        Map<PoolId, Map<Identifier, Long>> next = new LinkedHashMap<>(prior);
        Map<Identifier, Long> values = new LinkedHashMap<>(next.getOrDefault(pool, Map.of()));
        costs.forEach((type, amount) -> {
            // One non-positive cost rejects the whole merge. Amounts for the same type add with
            // overflow checks, and a pool left with no entries is not stored.
            if (amount <= 0L) throw new IllegalArgumentException("Invalid committed work attribution");
            values.merge(type, amount, Math::addExact);
        });
        if (!values.isEmpty()) next.put(pool, Map.copyOf(values));
        return Map.copyOf(next);
    }

    public static ListTag saveFunding(Map<PoolId, Map<Identifier, Long>> funding) {
        ListTag list = new ListTag();
        funding.forEach((pool, amounts) -> {
            CompoundTag entry = new CompoundTag();
            CompoundTag values = new CompoundTag();
            entry.put("pool", pool.save());
            amounts.forEach((type, amount) -> values.putLong(type.toString(), amount));
            entry.put("amounts", values);
            list.add(entry);
        });
        return list;
    }

    public static Map<PoolId, Map<Identifier, Long>> loadFunding(ListTag list) {
        Map<PoolId, Map<Identifier, Long>> result = new LinkedHashMap<>();
        for (Tag value : list) {
            // Elements that are not compounds fail this cast. Any amount that reads as zero or
            // below throws, and so does a pool that appears twice.
            CompoundTag entry = (CompoundTag) value;
            Map<Identifier, Long> values = new LinkedHashMap<>();
            CompoundTag amounts = entry.getCompoundOrEmpty("amounts");
            for (String type : amounts.keySet()) {
                long amount = amounts.getLongOr(type, 0L);
                if (amount <= 0L) throw new IllegalArgumentException("Invalid funding provenance");
                values.put(Identifier.parse(type), amount);
            }
            if (result.put(PoolId.load(entry.getCompoundOrEmpty("pool")), Map.copyOf(values)) != null) {
                throw new IllegalArgumentException("Duplicate funding provenance");
            }
        }
        return Map.copyOf(result);
    }

    public static void attribute(CompoundTag progress, PoolId pool, Map<Identifier, Long> costs) {
        // The put runs last, so a failed load or merge leaves progress unchanged.
        progress.put("funding", saveFunding(attribute(loadFunding(NbtVersionCompat.getList(progress, "funding", Tag.TAG_COMPOUND)),
                pool, costs)));
    }
}
