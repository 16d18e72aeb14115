// Stand-in for Minecraft's net.minecraft.client.resources.sounds.AbstractTickableSoundInstance: a sound of one sound event whose position, volume and pitch its owner updates each tick until stopped.
package net.minecraft.client.resources.sounds;

import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractTickableSoundInstance implements SoundInstance {
    protected final Identifier location;
    protected final SoundSource source;
    protected final RandomSource random;
    protected Sound sound;
    protected float volume = 1.0F;
    protected float pitch = 1.0F;
    protected double x, y, z;
    protected boolean looping;
    protected int delay;
    protected SoundInstance.Attenuation attenuation = SoundInstance.Attenuation.LINEAR;
    protected boolean relative;
    private boolean stopped;

    protected AbstractTickableSoundInstance(SoundEvent event, SoundSource source, RandomSource random) {
        this.location = event.location();
        this.source = source;
        this.random = random;
    }

    public Identifier getLocation() { return location; }

    /** Finds this sound's event and picks the sound it plays; null when the event is unknown. */
    public WeighedSoundEvents resolve(SoundManager manager) {
        WeighedSoundEvents events = manager.getSoundEvent(location);
        sound = events == null ? SoundManager.EMPTY_SOUND : events.getSound(random);
        return events;
    }

    public Sound getSound() { return sound; }

    public boolean isRelative() { return relative; }

    public boolean canStartSilent() { return false; }

    public boolean isStopped() { return stopped; }

    protected final void stop() { stopped = true; }

    public abstract void tick();
}
