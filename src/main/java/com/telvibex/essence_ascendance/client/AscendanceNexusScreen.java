package com.telvibex.essence_ascendance.client;

import com.telvibex.essence_ascendance.client.ui.UiBounds;
import com.telvibex.essence_ascendance.network.AscendanceNexusNetworkService;
import com.telvibex.essence_ascendance.nexus.AscendanceNexusMenu;
import com.telvibex.essence_ascendance.text.EssenceText;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** The nexus's screen: the ascend action and the answer to the last transaction. */
public final class AscendanceNexusScreen extends MachineContainerScreen<AscendanceNexusMenu> {
    public AscendanceNexusScreen(AscendanceNexusMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, new MachineScreenLayout.Spec(176, 100, new UiBounds(0, 0, 0, 0), 0, 0));
    }

    @Override
    protected void initMachineWidgets() {
        addMachineButton(EssenceText.gui("nexus.ascend"), b -> confirmMachineAction(EssenceText.gui("nexus.ascend"),
                EssenceText.gui("nexus.ascend_warning"), () -> AscendanceNexusTransactionClientState.ascend(menu.containerId)),
                new UiBounds(leftPos + 38, topPos + 40, 100, 20));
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
        AscendanceNexusNetworkService.AcknowledgementPayload last = AscendanceNexusTransactionClientState.last();
        if (last != null) {
            drawCentered(graphics, EssenceText.gui(last.ascended() ? "nexus.ascended" : last.accepted() ? "nexus.accepted" : "nexus.refused"),
                    24, MachineScreenUi.MUTED);
        }
    }
}
