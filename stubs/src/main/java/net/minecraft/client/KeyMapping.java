// Stand-in for Minecraft's net.minecraft.client.KeyMapping: a key that is held and counts its clicks.
package net.minecraft.client;

public class KeyMapping {
    private boolean down;
    private int clicks;

    public boolean isDown() {
        return down;
    }

    /** Host: the key is pressed or released. */
    public void setDown(boolean down) {
        this.down = down;
    }

    public boolean consumeClick() {
        if (clicks == 0) {
            return false;
        }
        clicks--;
        return true;
    }
}
