// Stand-in for Minecraft's net.minecraft.client.color.block.BlockTintSources: common block tint sources.
package net.minecraft.client.color.block;

public final class BlockTintSources {
    private BlockTintSources() {}

    public static BlockTintSource constant(int color) {
        return state -> color;
    }
}
