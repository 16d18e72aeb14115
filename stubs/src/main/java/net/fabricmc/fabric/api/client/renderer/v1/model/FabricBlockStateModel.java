// Stand-in for Fabric API's net.fabricmc.fabric.api.client.renderer.v1.model.FabricBlockStateModel: position-aware block model calls.
package net.fabricmc.fabric.api.client.renderer.v1.model;

import java.util.function.Predicate;
import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Fabric API's default emitQuads sends the model's parts to the emitter, while the empty default
 * here emits no quads.
 */
public interface FabricBlockStateModel {
    /** This host draws nothing. */
    default void emitQuads(QuadEmitter emitter, BlockAndTintGetter world, BlockPos pos, BlockState state, RandomSource random, Predicate<Direction> cullTest) {
    }

    default Object createGeometryKey(BlockAndTintGetter world, BlockPos pos, BlockState state, RandomSource random) {
        return null;
    }

    default Material.Baked particleMaterial(BlockAndTintGetter world, BlockPos pos, BlockState state) {
        return ((BlockStateModel) this).particleMaterial();
    }

    default int materialFlags(BlockAndTintGetter world, BlockPos pos, BlockState state, RandomSource random) {
        return ((BlockStateModel) this).materialFlags();
    }
}
