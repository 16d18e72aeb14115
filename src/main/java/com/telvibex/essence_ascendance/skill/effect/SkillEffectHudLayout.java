package com.telvibex.essence_ascendance.skill.effect;

/** Card sizes of the skill effect HUD, in GUI pixels; no source fixes them, these are plain text-line sizes. */
public final class SkillEffectHudLayout {
    static final int PADDING = 4;
    static final int LINE = 10;
    static final int METER = 3;

    private SkillEffectHudLayout() {
    }

    /** A card with a title, a detail line and the given number of lines, plus its meter row. */
    public static int height(int lines) {
        return PADDING * 2 + LINE * (2 + Math.max(0, lines)) + METER;
    }
}
