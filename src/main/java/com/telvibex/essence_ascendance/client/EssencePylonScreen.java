/*
 * Shows a pylon menu read-only from the payload EssencePylonClientState holds: link mode, link
 * state, and either the source position or an unlinked line. It adds only the team widgets,
 * refreshes nothing each update, and asks the server for a state through requestState. Until a
 * state for this menu arrives, it draws a synchronizing line.
 */
package com.telvibex.essence_ascendance.client;

import com.telvibex.essence_ascendance.client.ui.UiBounds;
import com.telvibex.essence_ascendance.machine.MachineLink;
import com.telvibex.essence_ascendance.network.EssencePylonNetworkService;
import com.telvibex.essence_ascendance.pylon.EssencePylonMenu;
import com.telvibex.essence_ascendance.text.EssenceText;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** The pylon's screen: its link mode, link state and the crucible it draws from. */
public final class EssencePylonScreen extends MachineContainerScreen<EssencePylonMenu> {
    public EssencePylonScreen(EssencePylonMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, new MachineScreenLayout.Spec(176, 100, new UiBounds(0, 0, 0, 0), 0, 0));
    }

    @Override
    protected void initMachineWidgets() {
        addTeamWidgets();
    }

    @Override
    protected void updateMachineWidgets() {
    }

    @Override
    protected void requestState() {
        EssencePylonClientState.request(menu.containerId);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        drawCentered(graphics, title, 8, MachineScreenUi.TEXT);
        EssencePylonNetworkService.StatePayload state = EssencePylonClientState.state(menu.containerId);
        if (state == null) {
            drawCentered(graphics, EssenceText.term("synchronizing"), 30, MachineScreenUi.MUTED);
            return;
        }
        // mode and state arrive as enum ordinals and are mapped back through values(); an ordinal
        // outside the enum throws, so both sides need the constants in the same order. A constant
        // named ACTIVE would look up pylon.mode.active.
        graphics.text(font, EssenceText.gui("pylon.mode." + MachineLink.Mode.values()[state.mode()].name().toLowerCase(Locale.ROOT)), 8, 24, MachineScreenUi.TEXT, false);
        graphics.text(font, EssenceText.gui("pylon.state." + MachineLink.State.values()[state.state()].name().toLowerCase(Locale.ROOT)), 8, 36, MachineScreenUi.TEXT, false);
        // source is a packed long decoded by BlockPos.of; it is read only when linked is true, and
        // otherwise the unlinked line is shown.
        graphics.text(font, state.linked() ? EssenceText.gui("pylon.source", BlockPos.of(state.source()).toShortString())
                : EssenceText.gui("pylon.unlinked"), 8, 48, MachineScreenUi.MUTED, false);
    }
}
