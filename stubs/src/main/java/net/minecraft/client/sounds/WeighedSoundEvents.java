// Stand-in for Minecraft's net.minecraft.client.sounds.WeighedSoundEvents: the sounds of one event and its subtitle.
package net.minecraft.client.sounds;

import net.minecraft.network.chat.Component;

public class WeighedSoundEvents {
    private final Component subtitle;

    public WeighedSoundEvents(Component subtitle) {
        this.subtitle = subtitle;
    }

    public Component getSubtitle() {
        return subtitle;
    }
}
