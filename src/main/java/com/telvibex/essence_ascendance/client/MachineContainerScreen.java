/*
 * Base screen for machine menus. The final init sizes the panel from the spec, lets the subclass
 * add its widgets, adds the shared confirm and cancel buttons, asks for state and sets widget
 * visibility. Each frame, refresh recomputes visibility from the pending confirmation and the team
 * snapshot that TeamInterfaceClientState keeps under this menu's container id. It then draws the
 * widgets, any overlays and the pending warning text. A risky action is stored in pending and runs
 * only when confirm is pressed, while containerTick asks the server for state again every 20
 * ticks.
 */
package com.telvibex.essence_ascendance.client;

import com.telvibex.essence_ascendance.client.ui.UiBounds;
import com.telvibex.essence_ascendance.network.TeamInterfacePayload;
import com.telvibex.essence_ascendance.text.EssenceText;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * Base of the machine screens: a panel of the spec's size, widgets placed in screen pixels,
 * popups by name, a confirmation step for risky actions and the team popup over a machine menu.
 */
public abstract class MachineContainerScreen<T extends AbstractContainerMenu> extends AbstractContainerScreen<T> {
    /**
     * Ids of open popups; only toggleMachinePopup adds, and it clears first, so at most one id is
     * ever held.
     */
    private final Set<String> popups = new HashSet<>();
    /**
     * The action waiting for confirmation; while it is non-null the confirm and cancel buttons and
     * the title and warning text are shown.
     */
    private Runnable pending;
    private Component pendingTitle = Component.empty();
    private Component pendingWarning = Component.empty();
    private Button confirm;
    private Button cancel;
    /**
     * Stays null unless the subclass calls addTeamWidgets; machineOverlays and refresh test it to
     * skip all team handling.
     */
    private Button team;
    private Button teamClose;
    private EditBox teamName;
    private final List<Button> teamActions = new ArrayList<>();
    /**
     * Counts client ticks so that requestState repeats on every 20th tick.
     */
    private int ticks;

    protected MachineContainerScreen(T menu, Inventory inventory, Component title, MachineScreenLayout.Spec spec) {
        super(menu, inventory, title);
        // Set before init runs, so the base class centres leftPos and topPos on the spec's size
        // rather than its default size.
        imageWidth = spec.width();
        imageHeight = spec.height();
    }

    @Override
    protected final void init() {
        super.init();
        // Init can run again on the same screen, as on a resize, and the widgets are rebuilt;
        // without the clear, the list would keep buttons from the earlier pass.
        teamActions.clear();
        initMachineWidgets();
        confirm = addMachineButton(EssenceText.gui("confirm"), b -> {
            // Pending is cleared before the action runs, so an action that asks for a new
            // confirmation keeps its new request.
            Runnable action = pending;
            pending = null;
            if (action != null) action.run();
        }, new UiBounds(leftPos + 8, topPos + imageHeight - 26, 100, 20));
        // Right-aligned: for a 256 wide panel, cancel starts at leftPos + 148 and ends 8 pixels
        // from the panel's right edge.
        cancel = addMachineButton(EssenceText.gui("cancel"), b -> pending = null,
                new UiBounds(leftPos + imageWidth - 108, topPos + imageHeight - 26, 100, 20));
        requestState();
        // Sets visibility before the first frame is drawn.
        refresh();
    }

    protected abstract void initMachineWidgets();

    protected abstract void updateMachineWidgets();

    /** Asks the server for the machine's state: when the screen opens and again once a second, so what it shows follows the machine. */
    protected void requestState() {
    }

    @Override
    protected void containerTick() {
        // With ticks at 20, 40, 60 and so on this fires, about once a second at 20 ticks a second,
        // after the request made by init.
        if (++ticks % 20 == 0) requestState();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        MachineScreenUi.panel(graphics, leftPos, topPos, imageWidth, imageHeight);
    }

    /** Popups drawn over the panel; by default the team popup while one is shown. */
    protected List<MachineOverlay> machineOverlays() {
        // The snapshot is null while no team popup is shown for this menu, and then no overlay is
        // returned.
        TeamInterfacePayload p = team == null ? null : TeamInterfaceClientState.snapshot(menu.containerId);
        if (p == null) return List.of();
        MachineInfoPanel info = new MachineInfoPanel().title(EssenceText.gui("team.title"));
        p.lines().forEach(line -> info.line(TeamInterfaceClientState.text(line)));
        List<Button> widgets = new ArrayList<>(teamActions);
        widgets.add(teamClose);
        return List.of(infoOverlay("team", teamBounds(), info, widgets));
    }

    private void refresh() {
        updateMachineWidgets();
        confirm.visible = cancel.visible = pending != null;
        if (team != null) {
            TeamInterfacePayload p = TeamInterfaceClientState.snapshot(menu.containerId);
            // The header button follows client state on its own, whether or not the popup is open.
            team.visible = TeamInterfaceClientState.nativeButtonVisible();
            teamClose.visible = p != null;
            // The name field is shown only when at least one control takes typed input.
            teamName.visible = p != null && p.controls().stream().anyMatch(TeamInterfacePayload.Control::input);
            for (int i = 0; i < teamActions.size(); i++) {
                Button button = teamActions.get(i);
                // There are six action buttons, so controls past the sixth get no button; buttons
                // past the control count are hidden and disabled.
                button.visible = p != null && i < p.controls().size();
                button.active = button.visible;
                if (button.visible) button.setMessage(TeamInterfaceClientState.text(p.controls().get(i).label()));
            }
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Visibility is recomputed every frame, so changes to the snapshot or to pending show up
        // without any event.
        refresh();
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        // Overlays are drawn after the widgets and panel, so they sit on top; the pending text
        // comes last.
        for (MachineOverlay overlay : machineOverlays()) overlay.render(graphics, font);
        if (pending != null) {
            graphics.text(font, pendingTitle, leftPos + 8, topPos + imageHeight - 50, MachineScreenUi.TEXT, false);
            graphics.text(font, pendingWarning, leftPos + 8, topPos + imageHeight - 40, MachineScreenUi.MUTED, false);
        }
    }

    /** The team button in the header and the team popup's action and close buttons. */
    protected void addTeamWidgets() {
        team = addHeaderButton(EssenceText.gui("team.button"), false, b -> TeamInterfaceClientState.open(menu.containerId));
        // The name field sits above the action buttons; its text goes with the action, and the server checks it.
        UiBounds bounds = teamBounds();
        // The field sits at bottom − 160 and is 18 high, ending at bottom − 142, just above the
        // first action row at bottom − 138.
        teamName = addMachineTextField(EssenceText.gui("team.name"),
                new UiBounds(bounds.x() + 6, bounds.bottom() - 6 - 7 * 22, bounds.width() - 12, 18), 80);
        for (int i = 0; i < 6; i++) {
            int index = i;
            UiBounds popup = teamBounds();
            // Rows sit 22 apart: for i = 0 the y is bottom − 6 − 132, and for i = 5 it is bottom −
            // 28. The name is read when the button is pressed.
            teamActions.add(addMachineButton(Component.empty(), b -> activate(index, teamName.getValue()),
                    new UiBounds(popup.x() + 6, popup.bottom() - 6 - (6 - i) * 22, popup.width() - 12, 20)));
        }
        // Closing the popup also drops a confirmation it asked for.
        teamClose = addOverlayCloseButton(b -> {
            pending = null;
            TeamInterfaceClientState.close(menu.containerId);
        }, teamBounds());
    }

    /** Runs the team action at the index with the typed input, after a confirmation where the control asks for one. */
    protected void activate(int index, String input) {
        TeamInterfacePayload p = TeamInterfaceClientState.snapshot(menu.containerId);
        // Guards against a snapshot that has changed since the button was labelled and now has
        // fewer controls.
        if (p == null || index >= p.controls().size()) {
            return;
        }
        TeamInterfacePayload.Control control = p.controls().get(index);
        // The action keeps the snapshot and input from the press, not from the moment of
        // confirmation.
        Runnable action = () -> TeamInterfaceClientState.action(p, index, input);
        if (control.confirmation()) {
            confirmMachineAction(TeamInterfaceClientState.text(control.label()),
                    TeamInterfaceClientState.text(control.warning()), action);
        } else {
            action.run();
        }
    }

    private UiBounds teamBounds() {
        // A 180 by 238 panel beside the machine panel, tried on the right side first.
        return sidePanel(180, 238, MachineScreenLayout.SidePreference.RIGHT_FIRST).bounds();
    }

    protected Button addMachineButton(Component message, Button.OnPress action, UiBounds bounds) {
        return addRenderableWidget(Button.builder(message, action)
                .bounds(bounds.x(), bounds.y(), bounds.width(), bounds.height()).build());
    }

    /** A small button in the panel's header, at its right or left end. */
    protected Button addHeaderButton(Component message, boolean right, Button.OnPress action) {
        return addMachineButton(message, action,
                new UiBounds(right ? leftPos + imageWidth - 18 : leftPos + 4, topPos + 4, 14, 14));
    }

    protected Button addOverlayCloseButton(Button.OnPress action, UiBounds overlay) {
        return addMachineButton(Component.literal("x"), action, overlayCloseBounds(overlay));
    }

    protected UiBounds overlayCloseBounds(UiBounds overlay) {
        // A 12 square button inset 4 pixels from the overlay's top right corner.
        return new UiBounds(overlay.right() - 16, overlay.y() + 4, 12, 12);
    }

    protected EditBox addMachineTextField(Component message, UiBounds bounds, int maxLength) {
        EditBox field = new EditBox(font, bounds.x(), bounds.y(), bounds.width(), bounds.height(), message);
        field.setMaxLength(maxLength);
        return addRenderableWidget(field);
    }

    protected void place(AbstractWidget widget, UiBounds bounds) {
        // The width and height come before the position in this call.
        widget.setRectangle(bounds.width(), bounds.height(), bounds.x(), bounds.y());
    }

    /** Opens the named popup (closing any other), or closes it when it is open. */
    protected void toggleMachinePopup(String id) {
        boolean open = popups.contains(id);
        popups.clear();
        if (!open) popups.add(id);
    }

    protected void closeMachinePopup(String id) {
        popups.remove(id);
    }

    protected boolean isMachinePopupOpen(String id) {
        return popups.contains(id);
    }

    /** Holds the action until the player confirms it; cancelling drops it. */
    protected void confirmMachineAction(Component title, Component warning, Runnable action) {
        // A new request replaces any action still pending, along with its texts.
        pendingTitle = title;
        pendingWarning = warning;
        pending = action;
    }

    protected MachineScreenLayout.SidePanel sidePanel(int width, int height, MachineScreenLayout.SidePreference preference) {
        return MachineScreenLayout.side(new UiBounds(leftPos, topPos, imageWidth, imageHeight), this.width, this.height,
                width, height, preference);
    }

    protected MachineOverlay infoOverlay(String id, UiBounds bounds, MachineInfoPanel panel, List<Button> widgets) {
        return new MachineOverlay(id, bounds, panel, widgets);
    }

    protected void drawCentered(GuiGraphicsExtractor graphics, Component text, int y, int color) {
        // The centre is half the panel width with no leftPos added, which suits callers drawing in
        // coordinates relative to the panel's corner.
        graphics.centeredText(font, text, imageWidth / 2, y, color);
    }
}
