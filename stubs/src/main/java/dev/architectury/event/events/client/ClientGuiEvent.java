// Stand-in for Architectury's dev.architectury.event.events.client.ClientGuiEvent: fired when the HUD is drawn each frame.
package dev.architectury.event.events.client;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public interface ClientGuiEvent {
    Event<RenderHud> RENDER_HUD = EventFactory.createLoop(RenderHud.class);

    interface RenderHud {
        void renderHud(GuiGraphicsExtractor graphics, DeltaTracker tickDelta);
    }
}
