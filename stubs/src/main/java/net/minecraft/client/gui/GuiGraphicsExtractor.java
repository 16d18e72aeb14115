// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphicsExtractor: collects what a screen or overlay draws; here it records the text drawn.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import org.joml.Matrix3x2fStack;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * Only text is recorded here: fills draw nothing, item tooltips are ignored, and tooltips are
 * recorded at once, where Minecraft draws everything.
 */
public class GuiGraphicsExtractor {
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final int width;
    private final int height;
    public final List<Component> drawnText = new ArrayList<>();

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public void fill(int left, int top, int right, int bottom, int color) {
    }

    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
        drawnText.add(text);
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        drawnText.add(text);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        drawnText.add(text.source());
    }

    public void textWithWordWrap(Font font, Component text, int x, int y, int width, int color) {
        drawnText.add(text);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        drawnText.add(text);
    }

    public void setTooltipForNextFrame(Font font, ItemStack stack, int x, int y) {
    }

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
        drawnText.addAll(lines);
    }
}
