package com.telvibex.essence_ascendance.team;

import com.telvibex.essence_ascendance.data.EssenceSavedData;

/** Switches a failed outside membership authority to native teams, keeping recorded ownership. */
public final class MembershipFallback {
    private MembershipFallback() {
    }

    /** Throws, with nothing changed, when the recorded ownership cannot be preserved. */
    public static Boolean activate(EssenceSavedData saved, String reason) {
        saved.fallbackToNative(reason);
        return Boolean.TRUE;
    }
}
