package com.telvibex.essence_ascendance.client;

import com.telvibex.essence_ascendance.client.ui.UiBounds;

/** Where a machine screen's panel and its side panels sit in the window. */
public final class MachineScreenLayout {
    private MachineScreenLayout() {}

    /** The main panel's size, the area its content scrolls in (empty when none) and that area's offset. */
    public record Spec(int width, int height, UiBounds content, int contentX, int contentY) {}

    public enum SidePreference { RIGHT_FIRST, LEFT_FIRST }

    public record SidePanel(UiBounds bounds, boolean right) {}

    /**
     * A side panel beside the main panel: on the preferred side when it fits in the window, else on
     * the other side, else over the main panel's preferred edge; its top is kept inside the window.
     */
    public static SidePanel side(UiBounds main, int screenWidth, int screenHeight, int width, int height,
            SidePreference preference) {
        boolean rightFits = main.right() + 4 + width <= screenWidth;
        boolean leftFits = main.x() - 4 - width >= 0;
        boolean right = preference == SidePreference.RIGHT_FIRST ? rightFits || !leftFits : !leftFits && rightFits;
        int x = right ? Math.min(main.right() + 4, screenWidth - width) : Math.max(0, main.x() - 4 - width);
        int y = Math.max(0, Math.min(main.y(), screenHeight - height));
        return new SidePanel(new UiBounds(x, y, width, height), right);
    }
}
