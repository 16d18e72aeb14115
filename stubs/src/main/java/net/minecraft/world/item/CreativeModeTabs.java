// Stand-in for Minecraft's net.minecraft.world.item.CreativeModeTabs: the creative tabs and the parameters they were last built with.
package net.minecraft.world.item;

public class CreativeModeTabs {
    private static CreativeModeTab.ItemDisplayParameters CACHED_PARAMETERS;
}
