// Stand-in for Minecraft's net.minecraft.client.Options: the client's key mappings and settings.
package net.minecraft.client;

import net.minecraft.sounds.SoundSource;

/**
 * Render distance and camera never change, and every sound source plays at full volume; Minecraft
 * reads these from the player's settings.
 */
public class Options {
    public final KeyMapping keyAttack = new KeyMapping();
    public final KeyMapping keyUse = new KeyMapping();
    public final KeyMapping keyUp = new KeyMapping();
    public final KeyMapping keyDown = new KeyMapping();
    public final KeyMapping keyLeft = new KeyMapping();
    public final KeyMapping keyRight = new KeyMapping();
    public final KeyMapping keyJump = new KeyMapping();
    public boolean hideGui;
    private int renderDistance = 12;
    private final OptionInstance<Boolean> showSubtitles = new OptionInstance<>(false);
    private final OptionInstance<Double> notificationDisplayTime = new OptionInstance<>(1.0);

    public OptionInstance<Boolean> showSubtitles() {
        return showSubtitles;
    }

    public OptionInstance<Double> notificationDisplayTime() {
        return notificationDisplayTime;
    }

    public int getEffectiveRenderDistance() {
        return renderDistance;
    }

    private final java.util.Map<SoundSource, Float> soundVolumes = new java.util.EnumMap<>(SoundSource.class);

    public float getSoundSourceVolume(SoundSource source) {
        return soundVolumes.getOrDefault(source, 1.0F);
    }

    private CameraType cameraType = CameraType.FIRST_PERSON;

    public CameraType getCameraType() {
        return cameraType;
    }

    private final OptionInstance<Double> entityDistanceScaling = new OptionInstance<>(1.0);

    public OptionInstance<Double> entityDistanceScaling() {
        return entityDistanceScaling;
    }
}
