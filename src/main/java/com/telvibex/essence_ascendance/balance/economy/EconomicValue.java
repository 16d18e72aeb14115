/*
 * Holds a finite, non-negative amount, rejecting NaN, infinities and negatives with
 * IllegalArgumentException.
 */
package com.telvibex.essence_ascendance.balance.economy;

public record EconomicValue(double amount) {

    public EconomicValue {
        if (!Double.isFinite(amount) || amount < 0.0D) {
            throw new IllegalArgumentException("Invalid economic value");
        }
    }
}
