/*
 * Builds and refreshes the crucible's essence channel selection buttons: one all button, one none
 * button and one toggle per entry of EssenceCrucibleEssences.ORDERED. Each press reports a code
 * through the IntConsumer: SELECT_ALL, SELECT_NONE, or the toggled essence's index. update later
 * syncs each button's active, visible and label state from a selection mask.
 */
package com.telvibex.essence_ascendance.client;

import com.telvibex.essence_ascendance.client.ui.UiBounds;
import com.telvibex.essence_ascendance.crucible.CrucibleChannelSelection;
import com.telvibex.essence_ascendance.crucible.EssenceCrucibleEssences;
import com.telvibex.essence_ascendance.text.EssenceText;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

public final class PlayerEssenceSelectionControls {
    @FunctionalInterface
    public interface Factory {
        /**
         * Called once per button during construction. The returned button is kept and later
         * mutated by update.
         */
        Button add(Component message, Button.OnPress action, UiBounds bounds);
    }

    private final Button all;
    private final Button none;
    private final List<Button> types = new ArrayList<>();

    public PlayerEssenceSelectionControls(
            Factory factory, IntConsumer change, UiBounds allBounds, UiBounds noneBounds,
            int x, int y, int spacing) {
        this.all = factory.add(EssenceText.gui("crucible.channel_selection.all"),
                b -> change.accept(CrucibleChannelSelection.SELECT_ALL), allBounds);
        this.none = factory.add(EssenceText.gui("crucible.channel_selection.none"),
                b -> change.accept(CrucibleChannelSelection.SELECT_NONE), noneBounds);
        all.setTooltip(Tooltip.create(EssenceText.gui("crucible.channel_selection.all_tooltip")));
        none.setTooltip(Tooltip.create(EssenceText.gui("crucible.channel_selection.none_tooltip")));
        for (int i = 0; i < EssenceCrucibleEssences.ORDERED.size(); i++) {
            // Copies the loop counter into an effectively final local so the press lambda can
            // capture it.
            int index = i;
            Button button = factory.add(Component.empty(), b -> change.accept(index),
                    new UiBounds(x, y + i * spacing, 12, 11));
            button.setTooltip(Tooltip.create(EssenceText.gui(
                    "crucible.channel_selection.toggle_tooltip",
                    EssenceText.essenceShort(EssenceCrucibleEssences.ORDERED.get(i)))));
            types.add(button);
        }
    }

    public void update(int mask, boolean allowed, boolean visible) {
        // All is disabled once the mask equals ALL, and none once the mask is 0, so each acts only
        // when it would change the selection. When allowed is false, every button is disabled.
        all.active = allowed && mask != CrucibleChannelSelection.ALL;
        none.active = allowed && mask != 0;
        all.visible = none.visible = visible;
        for (int i = 0; i < types.size(); i++) {
            Button button = types.get(i);
            button.visible = visible;
            button.active = allowed;
            // A selected toggle shows a green check mark, and an unselected one an empty label.
            button.setMessage(CrucibleChannelSelection.selected(mask, i)
                    ? Component.literal("\u2713").withStyle(ChatFormatting.GREEN)
                    : Component.empty());
        }
    }
}
