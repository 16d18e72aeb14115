/*
 * Turns an infuser status number into a localization key under
 * gui.essence_ascendance.infuser.status.
 */
package com.telvibex.essence_ascendance.infuser;

/** Maps status ordinals to stable localization keys. */
public final class InfuserStatusPresentation {

    private InfuserStatusPresentation() {
    }

    public static String key(int status) {
        // Any number that is not listed, including 0 and 8, falls back to waiting_input. For
        // example, 16 gives a key ending in waiting_bandwidth.
        String suffix = switch (status) {
            case 1 -> "unlinked";
            case 2 -> "invalid_selection";
            case 3 -> "insufficient_source";
            case 4 -> "output_blocked";
            case 5 -> "processing";
            case 6 -> "invalid_input";
            case 7 -> "stopped";
            case 9 -> "focus_tier_required";
            case 10 -> "focus_malformed";
            case 11 -> "needs_focus";
            case 12 -> "component_required";
            case 13 -> "repair_material_required";
            case 14 -> "job_context_required";
            case 15 -> "recipient_required";
            case 16 -> "waiting_bandwidth";
            default -> "waiting_input";
        };
        return "gui.essence_ascendance.infuser.status." + suffix;
    }
}
