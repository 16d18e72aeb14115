// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayerGameMode: a server player's block-breaking state.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class ServerPlayerGameMode {
    private boolean isDestroyingBlock;
    protected ServerLevel level;
    protected ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /** A player's break: the block is told a player breaks it, then comes away from the level the player is in. */
    public boolean destroyBlock(BlockPos pos) {
        level = player.level();
        BlockState state = level.getBlockState(pos);
        state.getBlock().playerWillDestroy(level, pos, state, player);
        return level.removeBlock(pos, false);
    }
}
