// Stand-in for Minecraft's net.minecraft.client.resources.sounds.SoundInstance: a sound being played.
package net.minecraft.client.resources.sounds;

import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.Identifier;

/**
 * Minecraft's SoundInstance also declares volume, pitch and position getters.
 */
public interface SoundInstance {
    Identifier getLocation();

    WeighedSoundEvents resolve(SoundManager manager);

    Sound getSound();

    boolean isRelative();

    enum Attenuation { NONE, LINEAR }
}
