/*
 * Shows a crucible menu from the state payload EssenceCrucibleClientState holds for it, and sends
 * channel and selection requests back through that class. The overrides build the buttons, refresh
 * them each update from the held state, ask the server for a state and draw the labels. Until a
 * state for this exact menu arrives, the channel button is disabled and only a synchronizing line
 * is drawn.
 */
package com.telvibex.essence_ascendance.client;

import com.telvibex.essence_ascendance.client.ui.UiBounds;
import com.telvibex.essence_ascendance.crucible.EssenceCrucibleEssences;
import com.telvibex.essence_ascendance.crucible.EssenceCrucibleMenu;
import com.telvibex.essence_ascendance.data.ReservoirService;
import com.telvibex.essence_ascendance.network.EssenceCrucibleNetworkService;
import com.telvibex.essence_ascendance.text.EssenceText;

import java.math.BigInteger;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** The crucible's screen: its stored essence, the player's channel from it and which essences the channel carries. */
public final class EssenceCrucibleScreen extends MachineContainerScreen<EssenceCrucibleMenu> {
    private Button channel;
    private PlayerEssenceSelectionControls selection;

    public EssenceCrucibleScreen(EssenceCrucibleMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, new MachineScreenLayout.Spec(176, 166, new UiBounds(0, 0, 0, 0), 0, 0));
    }

    @Override
    protected void initMachineWidgets() {
        addTeamWidgets();
        // The click toggles against the last received state, not the label: with no state it sends
        // nothing, and while channeling it asks to stop.
        channel = addMachineButton(EssenceText.gui("crucible.channel.start"), b -> {
            EssenceCrucibleNetworkService.StatePayload state = EssenceCrucibleClientState.state(menu.containerId);
            if (state != null) EssenceCrucibleClientState.channel(menu.containerId, !state.channeling());
        }, new UiBounds(leftPos + 8, topPos + 56, 80, 20));
        // Selection actions go out through select, which quotes the revision of the shown state;
        // the row step of 13 matches the step extractLabels uses for the essence names.
        selection = new PlayerEssenceSelectionControls(this::addMachineButton,
                action -> EssenceCrucibleClientState.select(menu.containerId, action),
                new UiBounds(leftPos + 8, topPos + 80, 38, 14), new UiBounds(leftPos + 50, topPos + 80, 38, 14),
                leftPos + 100, topPos + 56, 13);
    }

    @Override
    protected void updateMachineWidgets() {
        EssenceCrucibleNetworkService.StatePayload state = EssenceCrucibleClientState.state(menu.containerId);
        // With no state, the button is disabled and labelled start, and the selection controls get
        // selection 0 with state != null (false) as their second argument.
        channel.active = state != null;
        channel.setMessage(EssenceText.gui(state != null && state.channeling() ? "crucible.channel.stop" : "crucible.channel.start"));
        selection.update(state == null ? 0 : state.selection(), state != null, true);
    }

    @Override
    protected void requestState() {
        EssenceCrucibleClientState.request(menu.containerId);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        drawCentered(graphics, title, 8, MachineScreenUi.TEXT);
        EssenceCrucibleNetworkService.StatePayload state = EssenceCrucibleClientState.state(menu.containerId);
        if (state == null) {
            drawCentered(graphics, EssenceText.term("synchronizing"), 30, MachineScreenUi.MUTED);
            return;
        }
        // storedUnits becomes a BigInteger and is divided by ReservoirService.SCALE, so amounts
        // beyond long range still display; divide truncates, so if SCALE were 1000, 2999 units
        // would show as 2.
        graphics.text(font, EssenceText.gui("crucible.stored", new BigInteger(state.storedUnits()).divide(ReservoirService.SCALE), state.fillLimit()), 8, 22, MachineScreenUi.TEXT, false);
        // The reason name is lowercased with Locale.ROOT to form a translation key, e.g. a reason
        // FULL looks up channel.reason.full.
        graphics.text(font, EssenceText.gui("channel.reason." + state.reason().toLowerCase(Locale.ROOT)), 8, 34, MachineScreenUi.MUTED, false);
        // Row i is drawn at y 58 + 13i, e.g. the third essence at y 84, in
        // EssenceCrucibleEssences.ORDERED order.
        for (int i = 0; i < EssenceCrucibleEssences.ORDERED.size(); i++) {
            graphics.text(font, EssenceText.essenceShort(EssenceCrucibleEssences.ORDERED.get(i)), 116, 58 + i * 13, MachineScreenUi.TEXT, false);
        }
    }
}
