/*
 * Treats an int as a bit mask over the ordered essences: an action below the essence count toggles
 * that bit, and the two codes just past it select all or none.
 */
package com.telvibex.essence_ascendance.crucible;

public final class CrucibleChannelSelection {
    public static final int ALL = (1 << EssenceCrucibleEssences.ORDERED.size()) - 1;
    public static final int SELECT_ALL = EssenceCrucibleEssences.ORDERED.size();
    public static final int SELECT_NONE = SELECT_ALL + 1;

    private CrucibleChannelSelection() {
    }

    public static boolean valid(int mask) {
        return mask >= 0 && (mask & ~ALL) == 0;
    }

    public static boolean selected(int mask, int index) {
        return index >= 0 && index < EssenceCrucibleEssences.ORDERED.size()
                && (mask & 1 << index) != 0;
    }

    public static boolean validAction(int action) {
        return action >= 0 && action <= SELECT_NONE;
    }

    public static int apply(int mask, int action) {
        if (!valid(mask) || !validAction(action))
            throw new IllegalArgumentException("Invalid channel selection");
        // With three essences, ALL is 7; on mask 5, action 1 gives 7, action 3 gives 7 and action
        // 4 gives 0.
        return action == SELECT_ALL ? ALL : action == SELECT_NONE ? 0 : mask ^ 1 << action;
    }
}
