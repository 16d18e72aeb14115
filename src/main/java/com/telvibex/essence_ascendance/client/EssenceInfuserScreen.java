/*
 * Shows an infuser menu from the status synced in the menu itself, not from a separate state
 * payload. Start and stop go through the game's inventory button click. The soulbind button is
 * visible only while InfuserSoulbindClientState holds a prompt for this menu, and it goes through
 * a warning dialog before any answer is sent.
 */
package com.telvibex.essence_ascendance.client;

import com.telvibex.essence_ascendance.client.ui.UiBounds;
import com.telvibex.essence_ascendance.infuser.EssenceInfuserMenu;
import com.telvibex.essence_ascendance.infuser.InfuserStatusPresentation;
import com.telvibex.essence_ascendance.text.EssenceText;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** The infuser's screen: its title, its status, start and stop, the team button and the soulbind confirmation the server asks for. */
public final class EssenceInfuserScreen extends MachineContainerScreen<EssenceInfuserMenu> {
    /** The status ordinal of a stopped infuser. */
    private static final int STOPPED = 7;
    private Button processing;
    private Button soulbind;

    public EssenceInfuserScreen(EssenceInfuserMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, new MachineScreenLayout.Spec(176, 100, new UiBounds(0, 0, 0, 0), 0, 0));
    }

    @Override
    protected void initMachineWidgets() {
        addTeamWidgets();
        // Menu button 1 starts the infuser, 0 stops it.
        processing = addMachineButton(EssenceText.gui("infuser.start"), b -> minecraft.gameMode.handleInventoryButtonClick(menu.containerId,
                menu.status() == STOPPED ? 1 : 0), new UiBounds(leftPos + 4, topPos + 40, 32, 20));
        // confirm is handed to confirmMachineAction as its callback, and it sends nothing unless
        // the prompt is still pending for this menu, so a callback that runs after the menu
        // changed does nothing.
        soulbind = addMachineButton(EssenceText.gui("infuser.soulbind"), b -> confirmMachineAction(EssenceText.gui("infuser.soulbind"),
                EssenceText.gui("infuser.soulbind_warning"), () -> InfuserSoulbindClientState.confirm(menu.containerId)),
                new UiBounds(leftPos + 38, topPos + 40, 100, 20));
    }

    @Override
    protected void updateMachineWidgets() {
        // Any status other than STOPPED counts as running, so the button offers stop; the click
        // handler reads the status again when clicked rather than trusting this label.
        processing.setMessage(EssenceText.gui(menu.status() == STOPPED ? "infuser.start" : "infuser.stop"));
        // The button hides once confirm clears the prompt, and also when a different menu replaced
        // the one the prompt arrived for.
        soulbind.visible = InfuserSoulbindClientState.pending(menu.containerId);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        drawCentered(graphics, title, 8, MachineScreenUi.TEXT);
        graphics.text(font, Component.translatable(InfuserStatusPresentation.key(menu.status())), 8, 24, MachineScreenUi.TEXT, false);
    }
}
