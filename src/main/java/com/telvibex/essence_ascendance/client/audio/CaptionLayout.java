package com.telvibex.essence_ascendance.client.audio;

import com.telvibex.essence_ascendance.client.ui.UiBounds;

import java.util.List;

public final class CaptionLayout {
    private CaptionLayout() {
    }

    /** Places the card at the right edge and lifts it above every overlapping obstacle. */
    public static UiBounds place(int screenWidth, int textY, int textWidth,
                                 int lineHeight, List<UiBounds> occupied) {
        // The right edge is screenWidth - 1, with 5 px padding on each side and 3 px above and
        // below. Example: screen 400 and text 100 give x 289, width 110, right edge 399.
        UiBounds bounds = new UiBounds(screenWidth - textWidth - 11, textY - 3,
                textWidth + 10, lineHeight + 6);
        boolean moved;
        // Repeats until no obstacle intersects, because lifting above one obstacle can land the
        // card on an earlier one. Each lift leaves a 4 px gap.
        do {
            moved = false;
            for (UiBounds obstacle : occupied) {
                if (!bounds.intersects(obstacle)) continue;
                bounds = new UiBounds(bounds.x(), obstacle.y() - 4 - bounds.height(),
                        bounds.width(), bounds.height());
                moved = true;
            }
        } while (moved);
        return bounds;
    }

    /** Lowers the bottom to just above every visible caption overlapping the range from left to right. */
    public static int cardStackBottom(int normalBottom, int left, int right, UiBounds[] captions) {
        int bottom = normalBottom;
        for (UiBounds caption : captions) {
            // Null, zero-width and zero-height captions are ignored.
            if (caption == null || caption.width() <= 0 || caption.height() <= 0) continue;
            // Only horizontal overlap is tested. The bottom moves to 4 px above that caption's
            // top.
            if (caption.x() < right && caption.right() > left)
                bottom = Math.min(bottom, caption.y() - 4);
        }
        return bottom;
    }

    /** Bounding union of both bounds; a null first yields next. */
    public static UiBounds union(UiBounds first, UiBounds next) {
        if (first == null) return next;
        int x = Math.min(first.x(), next.x());
        int y = Math.min(first.y(), next.y());
        return new UiBounds(x, y, Math.max(first.right(), next.right()) - x,
                Math.max(first.bottom(), next.bottom()) - y);
    }
}
