/*
 * Shows the tooltip that a chat Style's hover event asks for: plain text, an item stack or an
 * entity's tooltip lines. Each is queued on the graphics object for the next frame at the given
 * position.
 */
package com.telvibex.essence_ascendance.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.Style;

public final class ClientHoverTooltip {
    private ClientHoverTooltip() {
    }

    public static void show(
            GuiGraphicsExtractor graphics,
            Font font,
            Style style,
            int x,
            int y
    ) {
        // A null style or a missing hover event queues nothing, and neither does any hover type
        // other than the three handled below.
        if (style == null || style.getHoverEvent() == null) return;
        if (style.getHoverEvent() instanceof HoverEvent.ShowText text) {
            graphics.setTooltipForNextFrame(font, text.value(), x, y);
        } else if (style.getHoverEvent() instanceof HoverEvent.ShowItem item) {
            // Each call creates a new stack from the event's item template.
            graphics.setTooltipForNextFrame(font, item.item().create(), x, y);
        } else if (style.getHoverEvent() instanceof HoverEvent.ShowEntity entity) {
            graphics.setComponentTooltipForNextFrame(font, entity.entity().getTooltipLines(), x, y);
        }
    }
}
