/*
 * Plays audio cues through the game's sound manager and reports their gain and captions. play
 * builds an Instance, resolves its sound definition, and either starts it or marks the cue id as
 * unavailable, so later plays return null at once. invalidated clears those marks. Each Instance
 * stays positioned at the world point it is given, or at zero coordinates when its cue is not
 * world-scoped. It is stopped through close.
 */
package com.telvibex.essence_ascendance.client.audio;

import com.telvibex.essence_ascendance.EssenceAscendance;
import com.telvibex.essence_ascendance.audio.AudioCatalog;
import com.telvibex.essence_ascendance.audio.AudioContent;
import com.telvibex.essence_ascendance.audio.AudioEngine;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/** Vanilla sound-instance adapter for audio cues. */
public final class NativeAudio implements AudioEngine.Sink {
  /**
   * Cue ids whose sound failed to resolve. It is cleared only by invalidated.
   */
  private final Set<Identifier> unavailable = new HashSet<>();

  /** Silent when the master or the cue's category volume is muted. */
  @Override public float gain(AudioCatalog.Cue cue) {
    Minecraft mc = Minecraft.getInstance();
    if (mc.options.getSoundSourceVolume(SoundSource.MASTER) <= 0F
        || mc.options.getSoundSourceVolume(cue.playback().category()) <= 0F) return 0F;
    // This is the cue's own gain, not scaled by the volume sliders.
    return cue.playback().gain();
  }

  /** Requests a caption for the cue without playing it. */
  @Override public void caption(AudioCatalog.Cue cue, AudioEngine.Context context, long tick) { CaptionRouter.request(cue, tick); }

  @Override public AudioEngine.Voice play(AudioCatalog.Cue cue, AudioEngine.Context context, boolean loop, float gain) {
    if (unavailable.contains(cue.id())) return null;
    Instance voice = new Instance(cue, context, loop, gain);
    SoundManager manager = Minecraft.getInstance().getSoundManager();
    // Counts a missing definition and either empty-sound placeholder as unavailable, so nothing is
    // sent to the manager.
    if (voice.resolve(manager)==null || voice.getSound()==SoundManager.EMPTY_SOUND
        || voice.getSound()==SoundManager.INTENTIONALLY_EMPTY_SOUND) {
      unavailable.add(cue.id());
      EssenceAscendance.LOGGER.debug("Unavailable audio cue for this resource epoch: {}", cue.id());
      return null;
    }
    manager.play(voice); return voice;
  }

  public void invalidated() { unavailable.clear(); }

  public static final class Instance extends AbstractTickableSoundInstance implements AudioEngine.Voice {
    final AudioCatalog.Cue cue;
    private final long started = AudioRuntime.clock();

    Instance(AudioCatalog.Cue cue, AudioEngine.Context context, boolean loop, float gain) {
      // The seed is the occurrence alone for one-shots, so the same occurrence picks the same
      // variant. Loops also mix in the source's identity hash, so two sources differ.
      super(AudioContent.event(cue), cue.playback().category(),
          RandomSource.create(context.occurrence() ^ (loop
              ? Integer.toUnsignedLong(System.identityHashCode(context.source())) * 0x9E3779B97F4A7C15L : 0L)));
      this.cue = cue; this.looping = loop; this.delay = 0; this.volume = gain;
      this.pitch = cue.playback().pitch(); this.relative = cue.audience().scope() != AudioCatalog.Scope.WORLD;
      // Linear falloff applies only to spatial cues that are world-scoped. All others play at
      // constant volume.
      this.attenuation = cue.playback().spatial() && !relative ? SoundInstance.Attenuation.LINEAR : SoundInstance.Attenuation.NONE;
      update(context.position(), gain, pitch);
    }

    private WeighedSoundEvents definition;
    private boolean resolved;
    /** Resolves once and caches the result, including a failed one. */
    @Override public WeighedSoundEvents resolve(SoundManager manager) {
      // Caches a null result too, so an unresolvable sound is looked up only once per instance.
      if (!resolved) {definition=super.resolve(manager); resolved=true;}
      return definition;
    }

    /**
     * Does nothing, because position, volume and pitch change only through update.
     */
    @Override public void tick() {}
    // Alive for a short grace period after start, then while the sound manager reports it active.
    @Override public boolean alive() {
      return !isStopped() && (AudioRuntime.clock()-started<3
          || Minecraft.getInstance().getSoundManager().isActive(this));
    }
    @Override public void update(Vec3 p, float gain, float pitch) {
      // Relative instances keep zero coordinates, so the given position is ignored.
      x = relative?0:p.x; y = relative?0:p.y; z = relative?0:p.z;
      volume = gain; this.pitch = pitch;
    }
    @Override public boolean canStartSilent() {return looping;}
    /**
     * Marks the instance stopped first, so alive returns false even before the manager drops it.
     */
    @Override public void close() {stop(); Minecraft.getInstance().getSoundManager().stop(this);}
  }
}
