// Stand-in for Minecraft's net.minecraft.world.item.CreativeModeTab: a creative tab; its contents are built into an Output.
package net.minecraft.world.item;

public class CreativeModeTab {
    public static final class ItemDisplayParameters {
    }

    public interface Output {
        void accept(ItemStack stack);
    }
}
