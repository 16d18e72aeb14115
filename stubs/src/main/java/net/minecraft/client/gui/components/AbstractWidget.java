// Stand-in for Minecraft's net.minecraft.client.gui.components.AbstractWidget: a placed widget with a message that may be hidden or inactive.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/**
 * Bounds and tooltip are only stored; this stub widget never draws or takes clicks.
 */
public abstract class AbstractWidget implements Renderable, GuiEventListener {
    public boolean active = true;
    public boolean visible = true;
    private Component message;

    protected AbstractWidget(Component message) {
        this.message = message;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    private Tooltip tooltip;
    private int x, y, width, height;

    public void setTooltip(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    public void setRectangle(int width, int height, int x, int y) {
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
    }
}
