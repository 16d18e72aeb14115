// Stand-in for Minecraft's net.minecraft.client.gui.Font: the text font; here each character is 6 pixels wide and a line 9 high.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public final int lineHeight = 9;

    public int width(Component text) {
        return text.getString().length() * 6;
    }

    /** The text cut into lines of at most the width (whole characters). */
    public List<FormattedCharSequence> split(Component text, int width) {
        String plain = text.getString();
        int per = Math.max(1, width / 6);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (int i = 0; i < plain.length() || i == 0; i += per) {
            lines.add(Component.literal(plain.substring(i, Math.min(plain.length(), i + per))).getVisualOrderText());
        }
        return lines;
    }
}
