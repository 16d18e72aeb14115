// Stand-in for Minecraft's net.minecraft.client.gui.Font: the text font; here each character is 6 pixels wide and a line 9 high.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public final int lineHeight = 9;

    public int width(Component text) {
        return text.getString().length() * 6;
    }
}
