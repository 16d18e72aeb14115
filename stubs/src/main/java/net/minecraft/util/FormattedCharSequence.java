// Stand-in for Minecraft's net.minecraft.util.FormattedCharSequence: text laid out for drawing; here it keeps the component it was made from.
package net.minecraft.util;

import net.minecraft.network.chat.Component;

@FunctionalInterface
public interface FormattedCharSequence {
    Component source();
}
