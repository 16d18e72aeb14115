// Stand-in for Minecraft's net.minecraft.world.level.block.BaseRailBlock: the base of rail blocks.
package net.minecraft.world.level.block;

public abstract class BaseRailBlock extends Block {
    protected BaseRailBlock(Properties properties) {
        super(properties);
    }
}
