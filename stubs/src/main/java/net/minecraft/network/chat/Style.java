// Stand-in for Minecraft's net.minecraft.network.chat.Style: colour, formatting and hover/click events of a component.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;
import net.minecraft.ChatFormatting;

/**
 * Every with-method returns a new Style and copies the format set first, so EMPTY is never
 * changed.
 */
public final class Style {
    public static final Style EMPTY = new Style(null, EnumSet.noneOf(ChatFormatting.class), null, null);
    private final Integer color;
    private final Set<ChatFormatting> formats;
    private final HoverEvent hoverEvent;
    private final ClickEvent clickEvent;

    private Style(Integer color, Set<ChatFormatting> formats, HoverEvent hoverEvent, ClickEvent clickEvent) {
        this.color = color;
        this.formats = formats;
        this.hoverEvent = hoverEvent;
        this.clickEvent = clickEvent;
    }

    public Integer getColor() { return color; }
    public HoverEvent getHoverEvent() { return hoverEvent; }
    public ClickEvent getClickEvent() { return clickEvent; }
    public boolean isBold() { return formats.contains(ChatFormatting.BOLD); }
    public boolean isItalic() { return formats.contains(ChatFormatting.ITALIC); }

    public Style withColor(int rgb) { return new Style(rgb, formats, hoverEvent, clickEvent); }
    /**
     * A non-colour format is added to the formats here, whereas the game's version keeps only
     * colours and clears the colour otherwise.
     */
    public Style withColor(ChatFormatting format) { return applyFormats(format); }
    public Style withHoverEvent(HoverEvent event) { return new Style(color, formats, event, clickEvent); }
    public Style withClickEvent(ClickEvent event) { return new Style(color, formats, hoverEvent, event); }
    public Style withBold(boolean bold) { return toggle(ChatFormatting.BOLD, bold); }
    public Style withItalic(boolean italic) { return toggle(ChatFormatting.ITALIC, italic); }
    public Style withUnderlined(boolean underlined) { return toggle(ChatFormatting.UNDERLINE, underlined); }

    private Style toggle(ChatFormatting format, boolean on) {
        Set<ChatFormatting> next = formats.isEmpty() ? EnumSet.noneOf(ChatFormatting.class) : EnumSet.copyOf(formats);
        if (on) next.add(format); else next.remove(format);
        return new Style(color, next, hoverEvent, clickEvent);
    }

    public Style applyFormats(ChatFormatting... applied) {
        Integer nextColor = color;
        Set<ChatFormatting> next = formats.isEmpty() ? EnumSet.noneOf(ChatFormatting.class) : EnumSet.copyOf(formats);
        for (ChatFormatting format : applied) {
            // RESET is only added to the set here; in the game it clears the whole style.
            if (format.isColor()) nextColor = format.getColor(); else next.add(format);
        }
        return new Style(nextColor, next, hoverEvent, clickEvent);
    }
}
