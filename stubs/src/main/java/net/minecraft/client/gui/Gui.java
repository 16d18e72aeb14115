// Stand-in for Minecraft's net.minecraft.client.gui.Gui: the in-game HUD; draws nothing itself here.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;

public class Gui {
    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
    }
}
