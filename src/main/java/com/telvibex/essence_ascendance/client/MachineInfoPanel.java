package com.telvibex.essence_ascendance.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** A titled list of text lines shown in a machine screen's popup. */
public final class MachineInfoPanel {
    private Component title = Component.empty();
    private final List<Component> lines = new ArrayList<>();

    public MachineInfoPanel title(Component title) {
        this.title = title;
        return this;
    }

    public MachineInfoPanel line(Component line) {
        lines.add(line);
        return this;
    }

    /** The title, then each line wrapped to the panel's inner width. */
    void render(GuiGraphicsExtractor graphics, Font font, int x, int y, int width) {
        graphics.text(font, title, x + 6, y + 6, MachineScreenUi.TEXT, false);
        int top = y + 20;
        for (Component line : lines) {
            graphics.textWithWordWrap(font, line, x + 6, top, width - 12, MachineScreenUi.TEXT);
            top += font.split(line, width - 12).size() * font.lineHeight + 3;
        }
    }
}
