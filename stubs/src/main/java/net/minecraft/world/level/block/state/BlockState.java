// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState: a block in a state (this host keeps one state per block).
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public record BlockState(Block block) {
    public Block getBlock() {
        return block;
    }

    public boolean isAir() {
        return block == net.minecraft.world.level.block.Blocks.AIR;
    }

    public boolean is(Block other) {
        return block == other;
    }
}
