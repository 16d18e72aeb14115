package com.telvibex.essence_ascendance.valuation;

import java.math.BigInteger;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Whole-number value weights for a family of items linked by exact conversions, so that every
 * conversion conserves value: inputs * weight(source) = outputs * weight(target).
 */
final class ProceduralConservationMath {
    private ProceduralConservationMath() {
    }

    /** inputs units of source convert into outputs units of target. */
    record Edge<T>(T source, T target, long inputs, long outputs) {
    }

    /** The smallest whole weights of a valid family, or the problem that makes it invalid. */
    record Plan<T>(boolean valid, Map<T, Long> units, String problem) {
        static <T> Plan<T> invalid(String problem) {
            return new Plan<>(false, Map.of(), problem);
        }
    }

    static <T> Plan<T> plan(List<T> members, List<Edge<T>> edges, long maximum) {
        if (members.isEmpty()) {
            return Plan.invalid("EMPTY_FAMILY");
        }
        // Each weight is a reduced fraction {numerator, denominator}, relative to the first member.
        Map<T, BigInteger[]> ratios = new LinkedHashMap<>();
        ratios.put(members.getFirst(), new BigInteger[] {BigInteger.ONE, BigInteger.ONE});
        for (boolean changed = true; changed; ) {
            changed = false;
            for (Edge<T> edge : edges) {
                if (edge.inputs() <= 0 || edge.outputs() <= 0) {
                    return Plan.invalid("NON_POSITIVE_CONVERSION");
                }
                BigInteger in = BigInteger.valueOf(edge.inputs()), out = BigInteger.valueOf(edge.outputs());
                BigInteger[] from = ratios.get(edge.source()), to = ratios.get(edge.target());
                if (from != null && to != null) {
                    if (!from[0].multiply(in).multiply(to[1]).equals(to[0].multiply(out).multiply(from[1]))) {
                        return Plan.invalid("INCONSISTENT_CONVERSION_CYCLE");
                    }
                } else if (from != null || to != null) {
                    // The unknown side follows from the known one through the conversion ratio.
                    ratios.put(from != null ? edge.target() : edge.source(), from != null
                            ? reduce(from[0].multiply(in), from[1].multiply(out))
                            : reduce(to[0].multiply(out), to[1].multiply(in)));
                    changed = true;
                }
            }
        }
        BigInteger common = BigInteger.ONE;
        for (T member : members) {
            BigInteger[] ratio = ratios.get(member);
            if (ratio == null) {
                return Plan.invalid("DISCONNECTED_FAMILY_MEMBER");
            }
            common = common.divide(common.gcd(ratio[1])).multiply(ratio[1]);
        }
        BigInteger divisor = BigInteger.ZERO;
        for (T member : members) {
            BigInteger[] ratio = ratios.get(member);
            divisor = divisor.gcd(ratio[0].multiply(common).divide(ratio[1]));
        }
        Map<T, Long> units = new LinkedHashMap<>();
        for (T member : members) {
            BigInteger[] ratio = ratios.get(member);
            BigInteger weight = ratio[0].multiply(common).divide(ratio[1]).divide(divisor);
            if (weight.compareTo(BigInteger.valueOf(maximum)) > 0) {
                return Plan.invalid("CONVERSION_WEIGHT_EXCEEDS_LIMIT");
            }
            units.put(member, weight.longValueExact());
        }
        return new Plan<>(true, Collections.unmodifiableMap(units), "");
    }

    private static BigInteger[] reduce(BigInteger numerator, BigInteger denominator) {
        BigInteger gcd = numerator.gcd(denominator);
        return new BigInteger[] {numerator.divide(gcd), denominator.divide(gcd)};
    }
}
