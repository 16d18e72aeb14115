// Stand-in for Minecraft's net.minecraft.client.gui.components.EditBox: a text field.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(message);
    }

    public String getValue() {
        return value;
    }

    /**
     * Keeps longer text whole; Minecraft cuts it to the max length.
     */
    public void setValue(String value) {
        this.value = value;
    }

    private int maxLength = 32;

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) value = value.substring(0, maxLength);
    }
}
