// Stand-in for Minecraft's net.minecraft.sounds.SoundSource: the sound categories the audio catalog and code name.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER, BLOCKS, PLAYERS, UI
}
