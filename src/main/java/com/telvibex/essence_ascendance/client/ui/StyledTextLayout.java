package com.telvibex.essence_ascendance.client.ui;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Lays styled text out in a given width. */
public final class StyledTextLayout {
    private static final String ELLIPSIS = "...";

    private StyledTextLayout() {}

    /** The text as it is when it fits; otherwise cut and ended with an ellipsis, in the text's style. */
    public static FormattedCharSequence fit(Font font, Component text, int width) {
        if (font.width(text) <= width) return text.getVisualOrderText();
        String plain = text.getString();
        int end = plain.length();
        while (end > 0 && font.width(Component.literal(plain.substring(0, end) + ELLIPSIS)) > width) end--;
        return Component.literal(plain.substring(0, end) + ELLIPSIS).setStyle(text.getStyle()).getVisualOrderText();
    }
}
