// Stand-in for Fabric API's net.fabricmc.fabric.api.lookup.v1.block.BlockApiLookup: finds an API (e.g. item storage) at a block, by block entity type.
package net.fabricmc.fabric.api.lookup.v1.block;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BlockApiLookup<A, C> {
    private final Map<BlockEntityType<?>, BlockEntityApiProvider<A, C>> providers = new HashMap<>();

    public void registerForBlockEntities(BlockEntityApiProvider<A, C> provider, BlockEntityType<?>... types) {
        // A repeated type replaces its provider here; Fabric API keeps the first and logs a
        // warning.
        for (BlockEntityType<?> type : types) providers.put(type, provider);
    }

    public A find(Level level, BlockPos pos, C context) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        BlockEntityApiProvider<A, C> provider = blockEntity == null ? null : providers.get(blockEntity.getType());
        return provider == null ? null : provider.find(blockEntity, context);
    }

    @FunctionalInterface
    public interface BlockEntityApiProvider<A, C> {
        A find(BlockEntity blockEntity, C context);
    }
}
