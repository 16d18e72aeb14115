package com.telvibex.essence_ascendance.balance.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

class BonusProgressionPlannerTest {
    /** A ceiling of 50 at every tier; any larger value improves; impact is the share of 50. */
    private static final BonusProgressionPlanner.Mechanics LINEAR = new BonusProgressionPlanner.Mechanics() {
        public double ceiling(int tier) {
            return 50.0;
        }

        public boolean improves(int tier, double previous, double value) {
            return value > previous;
        }

        public double impact(int tier, double value) {
            return value / 50.0;
        }
    };

    @Test
    void automaticPlanStaysOnTheGrid() {
        BonusProgressionPlanner.Plan plan = BonusProgressionPlanner.automatic(5, 30.0, 1.23, 2.0, 0.1, LINEAR);
        // Floors round up to the 0.1 grid; each later step grows and the last one hits the maximum.
        assertEquals(new BonusProgressionPlanner.Plan(0, List.of(1.3, 4.9, 10.2, 18.2, 30.0)), plan);
        // 3.0 is 6% of the ceiling, above the 5% allowed at tier 0, so the track starts at tier 1.
        assertEquals(1, BonusProgressionPlanner.automatic(5, 30.0, 3.0, 2.0, 0.1, LINEAR).start());
    }

    @Test
    void configuredMaximumMustBeOnTheGrid() {
        assertThrows(IllegalArgumentException.class,
                () -> BonusProgressionPlanner.configured(0, 2, 30.05, 1.0, 1.0, 0.1, LINEAR));
        assertEquals(List.of(1.0, 12.6, 30.0),
                BonusProgressionPlanner.configured(0, 2, 30.0, 1.0, 1.0, 0.1, LINEAR).values());
    }
}
