// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BlockEntity: data kept at a block position in a level.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.level.storage.ValueInput;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected final BlockPos worldPosition;
    protected Level level;
    private final BlockState blockState;
    private boolean removed;

    protected BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos;
        this.blockState = state;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved() {
        removed = true;
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    /** Marks the block entity as changed, so its level saves it. */
    public void setChanged() {
    }

    /** Writes what saveAdditional stores into a new tag. */
    public CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(ValueOutput.of(tag));
        return tag;
    }

    protected void saveAdditional(ValueOutput output) {
    }

    /** Reads back what saveAdditional wrote. */
    public void loadWithComponents(ValueInput input) {
        loadAdditional(input);
    }

    protected void loadAdditional(ValueInput input) {
    }

    /** Called as the block is removed from its level, before the block entity goes. */
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
    }
}
