// Stand-in for brigadier's StringRange: a start (inclusive) and end (exclusive) position in a command line.
package com.mojang.brigadier.context;

public final class StringRange {
    private final int start;
    private final int end;

    public StringRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() { return start; }
    public int getEnd() { return end; }
}
