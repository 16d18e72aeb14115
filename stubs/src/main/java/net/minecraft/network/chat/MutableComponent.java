// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent: a component that can take siblings and style.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/**
 * Text is resolved on each read: a literal is returned as it is, and a translation key is looked
 * up in the current Language, falling back to the fallback text or the key itself, then filled
 * with its arguments.
 */
public class MutableComponent implements Component {
    private final String literal;
    private final String key;
    private final String fallback;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String literal, String key, String fallback, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    static MutableComponent of(Component source) {
        if (source instanceof MutableComponent m) {
            return new MutableComponent(m.literal, m.key, m.fallback, m.args);
        }
        return Component.literal(source.contentsString());
    }

    /** The translation key, or null for a literal. */
    public String getKey() {
        return key;
    }

    public Object[] getArgs() {
        return args;
    }

    @Override
    public String contentsString() {
        if (key == null) {
            return literal;
        }
        String format = Language.getInstance().getOrDefault(key, fallback != null ? fallback : key);
        Object[] resolved = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            resolved[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
        }
        try {
            // String.format accepts any Java conversion such as %d, whereas the game's translation
            // templates take only %s and %n$s; a template that fails to format gives the bare
            // template, as in the game.
            return String.format(format, resolved);
        } catch (java.util.IllegalFormatException e) {
            return format;
        }
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent setStyle(Style newStyle) {
        style = newStyle;
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        return setStyle(change.apply(style));
    }

    public MutableComponent withStyle(Style newStyle) {
        return setStyle(newStyle);
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        return setStyle(style.applyFormats(formats));
    }

    public MutableComponent withColor(int color) {
        return setStyle(style.withColor(color));
    }

    @Override
    public String toString() {
        // Gives the resolved plain text, unlike the game's MutableComponent, whose toString is a
        // debug form listing contents, siblings and style.
        return getString();
    }
}
