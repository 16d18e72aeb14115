package com.telvibex.essence_ascendance.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Colours and panel drawing shared by the machine screens and HUD cards. */
public final class MachineScreenUi {
    public static final int TEXT = 0xFFE8E0F4;
    public static final int MUTED = 0xFF9A90AC;
    private static final int BORDER = 0xFF4A3F5E;
    private static final int FILL = 0xF01A1524;

    private MachineScreenUi() {}

    /** A filled panel with a one-pixel border. */
    public static void panel(GuiGraphicsExtractor graphics, int x, int y, int width, int height) {
        graphics.fill(x, y, x + width, y + height, BORDER);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, FILL);
    }
}
