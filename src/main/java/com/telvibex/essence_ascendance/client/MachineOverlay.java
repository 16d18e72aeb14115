package com.telvibex.essence_ascendance.client;

import com.telvibex.essence_ascendance.client.ui.UiBounds;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;

/** A popup drawn over a machine screen: its panel and the buttons that belong to it. */
public record MachineOverlay(String id, UiBounds bounds, MachineInfoPanel panel, List<Button> widgets) {
    void render(GuiGraphicsExtractor graphics, Font font) {
        MachineScreenUi.panel(graphics, bounds.x(), bounds.y(), bounds.width(), bounds.height());
        panel.render(graphics, font, bounds.x(), bounds.y(), bounds.width());
    }
}
