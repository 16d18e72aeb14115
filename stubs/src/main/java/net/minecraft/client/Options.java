// Stand-in for Minecraft's net.minecraft.client.Options: the client's key mappings and settings.
package net.minecraft.client;

public class Options {
    public final KeyMapping keyAttack = new KeyMapping();
    public final KeyMapping keyUse = new KeyMapping();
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
}
