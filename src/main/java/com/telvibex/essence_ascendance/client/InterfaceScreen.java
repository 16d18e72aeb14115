/*
 * Base screen for team menus that shows content supplied in a TeamInterfacePayload: wrapped text
 * lines, up to six action buttons, an optional name field and page arrows. initMachineWidgets
 * creates the widgets and requests page 0. Each update reads the latest snapshot for this
 * container and shows, enables, labels and moves widgets from it, so the layout follows the height
 * of the text. Buttons pass their index and the field's text to activate. Closing clears the
 * shared client state.
 */
package com.telvibex.essence_ascendance.client;

import com.telvibex.essence_ascendance.client.ui.UiBounds;
import com.telvibex.essence_ascendance.network.TeamInterfacePayload;
import com.telvibex.essence_ascendance.team.TeamMenu;
import com.telvibex.essence_ascendance.text.EssenceText;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public abstract class InterfaceScreen extends MachineContainerScreen<TeamMenu> {
    /**
     * Six button slots; controls past index 5 in a payload are never shown.
     */
    private final Button[] actions = new Button[6];
    private Button previous;
    private Button next;
    private EditBox name;
    private Button infoButton;
    private Button infoClose;

    protected InterfaceScreen(TeamMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, new MachineScreenLayout.Spec(230, 240, new UiBounds(0, 0, 0, 0), 0, 0));
    }

    @Override
    protected void initMachineWidgets() {
        // The field is recreated on each init, so any typed name is carried over.
        String existing = name == null ? "" : name.getValue();
        infoButton = addHeaderButton(Component.literal("i"), true, b -> toggleMachinePopup("info"));
        infoClose = addOverlayCloseButton(b -> closeMachinePopup("info"), infoBounds());
        name = addMachineTextField(EssenceText.gui("team.name"), new UiBounds(leftPos + 8, topPos + 82, 214, 18), 80);
        name.setValue(existing);
        for (int i = 0; i < actions.length; i++) {
            // Copied per iteration so each lambda captures its own index.
            int index = i;
            // These bounds are provisional; updateMachineWidgets moves each button to
            // actionBounds.
            actions[i] = addMachineButton(Component.empty(), b -> activate(index, name.getValue()),
                    new UiBounds(leftPos + 8, topPos + 108 + i * 27, 214, 25));
        }
        previous = addMachineButton(Component.literal("<"), b -> page(-1), new UiBounds(leftPos + 8, topPos + 216, 26, 18));
        next = addMachineButton(Component.literal(">"), b -> page(1), new UiBounds(leftPos + 196, topPos + 216, 26, 18));
        TeamInterfaceClientState.request(menu.containerId, menu.view, 0);
    }

    /**
     * Continues from the view and page currently shown, and does nothing before a snapshot
     * arrives. Bounds are not checked here; the arrows are disabled at the ends instead.
     */
    private void page(int step) {
        TeamInterfacePayload p = TeamInterfaceClientState.snapshot(menu.containerId);
        if (p != null) {
            TeamInterfaceClientState.request(menu.containerId, p.view(), p.page() + step);
        }
    }

    @Override
    protected void updateMachineWidgets() {
        TeamInterfacePayload p = TeamInterfaceClientState.snapshot(menu.containerId);
        for (int i = 0; i < actions.length; i++) {
            actions[i].visible = p != null && i < p.controls().size();
            // The short-circuit keeps p from being read when it is null. A control that takes
            // input stays disabled while the name is blank.
            actions[i].active = actions[i].visible
                    && (!p.controls().get(i).input() || !name.getValue().isBlank());
            if (actions[i].visible) {
                actions[i].setMessage(TeamInterfaceClientState.text(p.controls().get(i).label()));
            }
        }
        infoButton.active = p != null;
        infoClose.visible = p != null && isMachinePopupOpen("info");
        place(infoClose, overlayCloseBounds(infoBounds()));
        for (int i = 0; i < actions.length; i++) {
            place(actions[i], actionBounds(i));
        }
        // The name field sits 33 px below the text block. For example, two one-row lines at line
        // height 9 give contentHeight 28, so the field sits at y 61 and the first button at 37 +
        // 28 + 26 = 91.
        place(name, new UiBounds(leftPos + 8, topPos + contentHeight() + 33, 214, 18));
        name.visible = p != null && p.controls().stream().anyMatch(TeamInterfacePayload.Control::input);
        // Arrows appear only when there is more than one page.
        previous.visible = next.visible = p != null && p.pages() > 1;
        previous.active = p != null && p.page() > 0;
        // Pages are zero-based: page 2 of 3 disables next.
        next.active = p != null && p.page() + 1 < p.pages();
    }

    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        MachineScreenUi.panel(graphics, leftPos, topPos, imageWidth, imageHeight);
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        drawCentered(graphics, title, 8, MachineScreenUi.TEXT);
        TeamInterfacePayload p = TeamInterfaceClientState.snapshot(menu.containerId);
        if (p == null) {
            drawCentered(graphics, EssenceText.term("synchronizing"), 130, MachineScreenUi.MUTED);
            return;
        }
        // Each line advances by wrapped rows times line height plus 5. contentHeight uses the same
        // formula, so both must change together.
        int y = 30;
        for (TeamInterfacePayload.Text line : p.lines()) {
            Component text = TeamInterfaceClientState.text(line);
            graphics.textWithWordWrap(font, text, 8, y, 214, MachineScreenUi.TEXT);
            y += font.split(text, 214).size() * font.lineHeight + 5;
        }
        if (p.pages() > 1) {
            // Shown one-based, for example "1/3" for page 0.
            graphics.centeredText(font, EssenceText.gui("team.page", p.page() + 1, p.pages()),
                    115, 221, MachineScreenUi.MUTED);
        }
    }

    /**
     * Height of the wrapped text block; 0 without a snapshot.
     */
    private int contentHeight() {
        TeamInterfacePayload state = TeamInterfaceClientState.snapshot(menu.containerId);
        int result = 0;
        if (state != null) {
            for (TeamInterfacePayload.Text line : state.lines()) {
                result += font.split(TeamInterfaceClientState.text(line), 214).size() * font.lineHeight + 5;
            }
        }
        return result;
    }

    protected UiBounds actionBounds(int index) {
        TeamInterfacePayload state = TeamInterfaceClientState.snapshot(menu.containerId);
        boolean input = state != null && state.controls().stream().anyMatch(TeamInterfacePayload.Control::input);
        // When any control takes input, buttons are pushed down 26 px to make room for the name
        // field.
        return new UiBounds(leftPos + 8, topPos + 37 + contentHeight() + (input ? 26 : 0) + index * 27, 214, 23);
    }

    @Override
    public void onClose() {
        // Shared client state is cleared so a later screen doesn't show this menu's snapshot.
        TeamInterfaceClientState.clear();
        super.onClose();
    }

    private UiBounds infoBounds() {
        return sidePanel(180, 238, MachineScreenLayout.SidePreference.RIGHT_FIRST).bounds();
    }

    @Override
    protected java.util.List<MachineOverlay> machineOverlays() {
        TeamInterfacePayload p = TeamInterfaceClientState.snapshot(menu.containerId);
        if (p != null && isMachinePopupOpen("info")) {
            MachineInfoPanel info = new MachineInfoPanel().title(title);
            for (TeamInterfacePayload.Text line : p.lines()) {
                info.line(TeamInterfaceClientState.text(line));
            }
            return java.util.List.of(infoOverlay("team_content", infoBounds(), info, java.util.List.of(infoClose)));
        }
        return java.util.List.of();
    }
}
