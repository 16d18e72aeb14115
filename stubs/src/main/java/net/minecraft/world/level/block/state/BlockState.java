// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState: a block in a state (this host keeps one state per block).
package net.minecraft.world.level.block.state;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.material.FluidState;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.block.state.properties.Property;

public record BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
    public Block getBlock() {
        return block;
    }

    public boolean isAir() {
        // Only Blocks.AIR counts as air here; Minecraft also counts its other air blocks, like
        // cave air.
        return block == net.minecraft.world.level.block.Blocks.AIR;
    }

    /** Every block but air and fluids is a full cube in this host. */
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return new VoxelShape(isAir() || block instanceof LiquidBlock ? List.of() : List.of(new AABB(0, 0, 0, 1, 1, 1)));
    }

    public boolean is(Block other) {
        return block == other;
    }

    public InteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return block.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return block.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return getCollisionShape(level, pos, CollisionContext.empty());
    }
    public FluidState getFluidState() {
        return block instanceof LiquidBlock liquid ? new FluidState(liquid.fluid) : FluidState.EMPTY;

    }

    public boolean is(TagKey<Block> tag) {
        return BuiltInRegistries.BLOCK.isInTag(tag, block);
    }

    public BlockState(Block block) {
        this(block, Map.of());
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("No property " + property.getName() + " on " + block);
        return (T) values.get(property);
    }

    /** This state with the property set (the block's default state sets each property it has). */
    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        // Any property is accepted here; Minecraft throws for one the block's states lack.
        Map<Property<?>, Comparable<?>> next = new HashMap<>(values);
        next.put(property, value);
        // A new state each call, where Minecraft reuses one shared instance per value set.
        return new BlockState(block, Map.copyOf(next));
    }
}
