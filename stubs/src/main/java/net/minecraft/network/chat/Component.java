// Stand-in for Minecraft's net.minecraft.network.chat.Component: a text component (literal or translatable, with siblings and a style).
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;
import java.util.List;
import net.minecraft.util.FormattedCharSequence;

/**
 * A component's plain string is its own text followed by each sibling's, depth first; copy
 * rebuilds siblings and style, while plainCopy keeps neither.
 */
public interface Component extends Message {
    Style getStyle();

    List<Component> getSiblings();

    /** The text of this component alone, without its siblings. */
    String contentsString();

    @Override
    default String getString() {
        StringBuilder out = new StringBuilder(contentsString());
        for (Component sibling : getSiblings()) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    default MutableComponent copy() {
        MutableComponent copy = MutableComponent.of(this);
        getSiblings().forEach(sibling -> copy.append(sibling.copy()));
        return copy.setStyle(getStyle());
    }

    default MutableComponent plainCopy() {
        return MutableComponent.of(this);
    }

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, null, args);
    }

    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return new MutableComponent(null, key, fallback, args);
    }

    default FormattedCharSequence getVisualOrderText() {
        return () -> this;
    }
}
