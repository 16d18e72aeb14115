// Stand-in for Minecraft's net.minecraft.network.chat.HoverEvent: what a text shows when hovered.
package net.minecraft.network.chat;

import java.util.List;
import net.minecraft.world.item.ItemStackTemplate;

public interface HoverEvent {
    record ShowText(Component value) implements HoverEvent {
    }

    record ShowItem(ItemStackTemplate item) implements HoverEvent {
    }

    record ShowEntity(EntityTooltipInfo entity) implements HoverEvent {
    }

    /** The entity a hover names; its tooltip is the name. */
    record EntityTooltipInfo(Component name) {
        public List<Component> getTooltipLines() { return List.of(name); }
    }
}
