// Stand-in for Minecraft's net.minecraft.client.gui.components.SubtitleOverlay: lists the subtitles of sounds heard and draws them.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.network.chat.Component;

public class SubtitleOverlay {
    private final List<Component> subtitles = new ArrayList<>();

    public void extractRenderState(GuiGraphicsExtractor graphics) {
        int y = graphics.guiHeight() - 35;
        for (Component subtitle : subtitles) {
            graphics.fill(graphics.guiWidth() - 160, y - 1, graphics.guiWidth() - 2, y + 9, 0xCC000000);
            graphics.text(Minecraft.getInstance().font, subtitle, graphics.guiWidth() - 158, y, 0xFFFFFFFF);
            y -= 10;
        }
    }

    /**
     * Keeps every subtitle for good, repeats included; Minecraft merges repeats and drops each
     * after a few seconds.
     */
    public void onPlaySound(SoundInstance sound, WeighedSoundEvents events, float range) {
        if (events.getSubtitle() != null) {
            subtitles.add(events.getSubtitle());
        }
    }
}
