// Stand-in for Minecraft's net.minecraft.client.KeyMapping: a key that is held and counts its clicks.
package net.minecraft.client;

public class KeyMapping {
    private boolean down;
    private int clicks;

    public boolean isDown() {
        return down;
    }

    public boolean consumeClick() {
        if (clicks == 0) {
            return false;
        }
        clicks--;
        return true;
    }
}
