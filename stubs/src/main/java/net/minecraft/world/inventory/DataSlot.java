// Stand-in for Minecraft's net.minecraft.world.inventory.DataSlot: one number of a menu that the server's menu sends to the client's copy.
package net.minecraft.world.inventory;

public abstract class DataSlot {
    public abstract int get();

    public abstract void set(int value);

    /** A slot that keeps the value it is set to, as a client's copy of a menu does. */
    public static DataSlot standalone() {
        return new DataSlot() {
            private int value;

            @Override
            public int get() {
                return value;
            }

            @Override
            public void set(int value) {
                this.value = value;
            }
        };
    }
}
