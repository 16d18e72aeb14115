package com.telvibex.essence_ascendance.attunement;

import java.util.List;

/**
 * The attunement activities, each counted toward one category. The code defines none yet, so no
 * category's method progress can reach a seal.
 */
public final class AttunementActivityRegistry {
    private static final List<AttunementActivity> ACTIVITIES = List.of();

    private AttunementActivityRegistry() {
    }

    public static List<AttunementActivity> values() {
        return ACTIVITIES;
    }
}
