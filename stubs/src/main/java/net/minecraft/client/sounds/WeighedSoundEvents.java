// Stand-in for Minecraft's net.minecraft.client.sounds.WeighedSoundEvents: the sounds of one event and its subtitle.
package net.minecraft.client.sounds;

import java.util.List;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;

public class WeighedSoundEvents {
    private final Component subtitle;
    private final List<Sound> sounds;

    public WeighedSoundEvents(Component subtitle) {
        this(subtitle, List.of());
    }

    public WeighedSoundEvents(Component subtitle, List<Sound> sounds) {
        this.subtitle = subtitle;
        this.sounds = sounds;
    }

    public Component getSubtitle() {
        return subtitle;
    }

    /** One of the event's sounds, or the empty sound when it has none. */
    public Sound getSound(RandomSource random) {
        return sounds.isEmpty() ? SoundManager.EMPTY_SOUND : sounds.get(random.nextInt(sounds.size()));
    }
}
