package com.telvibex.essence_ascendance.client.ui;

/** A screen rectangle in GUI pixels: its left, top, width and height; right and bottom are exclusive. */
public record UiBounds(int x, int y, int width, int height) {
    public int right() { return x + width; }

    public int bottom() { return y + height; }

    /** True when the two areas share at least one pixel; touching edges do not intersect. */
    public boolean intersects(UiBounds other) {
        return x < other.right() && other.x < right() && y < other.bottom() && other.y < bottom();
    }
}
