/*
 * Computes a machine's capacity limit from its structure size and team membership, checks whether
 * added units fit under that limit, and turns the stored amount into a fill value from 0 to 10000
 * for display.
 */
package com.telvibex.essence_ascendance.machine;

import com.telvibex.essence_ascendance.data.ReservoirService;
import com.telvibex.essence_ascendance.team.MembershipSnapshot;

import java.math.BigInteger;

public final class MachineCapacity {

    private MachineCapacity() {
    }

    /** Structural machine capacity times the current member count. */
    public static BigInteger limit(long structure, MembershipSnapshot membership) {
        return BigInteger.valueOf(structure)
                .multiply(BigInteger.valueOf(membership == null ? 0 : membership.members().size()));
    }

    /**
     * Negative additions are always rejected. Stored units are in the scaled unit, so the
     * whole-unit limit is multiplied by ReservoirService.SCALE before comparing.
     */
    public static boolean accepts(BigInteger storedUnits, BigInteger additions, BigInteger limit) {
        return additions.signum() >= 0
                && storedUnits.add(additions).compareTo(limit.multiply(ReservoirService.SCALE)) <= 0;
    }

    public static int visualFill(BigInteger storedUnits, BigInteger limit) {
        if (limit.signum() <= 0) return 0;
        // Stored units are scaled to ten thousandths of the scaled limit and capped. For example,
        // storage at a quarter of limit times SCALE gives 2500, and overfilled storage stays at
        // 10000.
        return storedUnits.multiply(BigInteger.valueOf(10_000))
                .divide(limit.multiply(ReservoirService.SCALE))
                .min(BigInteger.valueOf(10_000)).intValueExact();
    }
}
