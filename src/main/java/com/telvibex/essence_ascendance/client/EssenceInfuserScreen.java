package com.telvibex.essence_ascendance.client;

import com.telvibex.essence_ascendance.client.ui.UiBounds;
import com.telvibex.essence_ascendance.infuser.EssenceInfuserMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** The infuser's screen: its title and the team button. */
public final class EssenceInfuserScreen extends MachineContainerScreen<EssenceInfuserMenu> {
    public EssenceInfuserScreen(EssenceInfuserMenu menu, Inventory inventory, Component title) {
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
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        MachineScreenUi.panel(graphics, leftPos, topPos, imageWidth, imageHeight);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        drawCentered(graphics, title, 8, MachineScreenUi.TEXT);
    }
}
