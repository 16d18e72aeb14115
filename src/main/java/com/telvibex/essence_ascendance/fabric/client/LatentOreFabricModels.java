/*
 * Swaps the baked model of each latent ore block state for a wrapper that picks its geometry per
 * position. When quads are requested for a position, the wrapper reads the block entity's render
 * data; if that data is a BlockState host, LatentOreModels.forHost chooses the model for that
 * host, and otherwise the originally baked model is used. Calls that carry no world or position
 * fall back to the baked model.
 */
package com.telvibex.essence_ascendance.fabric.client;

import com.telvibex.essence_ascendance.client.ore.LatentOreModels;
import com.telvibex.essence_ascendance.infuser.EssenceInfuserContent;

import java.util.List;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.blockgetter.v2.FabricBlockGetter;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelModifier;
import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter;
import net.fabricmc.fabric.api.client.renderer.v1.model.FabricBlockStateModel;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public final class LatentOreFabricModels {
    private LatentOreFabricModels() {}

    public static void register() {
        // The modifier runs in the wrap phase after baking and returns the models of all other
        // states unchanged, so only latent ore states get wrapped.
        ModelLoadingPlugin.register(context ->
                context.modifyBlockModelAfterBake()
                        .register(ModelModifier.WRAP_PHASE, (ModelModifier.AfterBakeBlock) (model, bake) ->
                                bake.state().is(EssenceInfuserContent.LATENT_ORE.get()) ? new HostModel(model) : model));
    }

    private static final class HostModel implements BlockStateModel, FabricBlockStateModel {
        private final BlockStateModel fallback;

        private HostModel(final BlockStateModel fallback) {
            this.fallback = fallback;
        }

        private BlockStateModel selected(final BlockAndTintGetter world, final BlockPos pos) {
            // The data comes from the block entity at pos; a missing block entity or an unset host
            // gives a value that is not a BlockState, which leads to the fallback.
            final Object data = ((FabricBlockGetter) world).getBlockEntityRenderData(pos);
            return data instanceof BlockState host ? LatentOreModels.forHost(host, this.fallback) : this.fallback;
        }

        /**
         * Without a world or position there is no host to look up, so these position-free queries
         * use the baked model.
         */
        @Override public void collectParts(final RandomSource random, final List<BlockStateModelPart> parts) {
            this.fallback.collectParts(random, parts);
        }

        @Override public Material.Baked particleMaterial() {
            return this.fallback.particleMaterial();
        }

        @Override public int materialFlags() {
            return this.fallback.materialFlags();
        }

        /**
         * The cast relies on the chosen model implementing FabricBlockStateModel, which Fabric
         * adds to BlockStateModel.
         */
        @Override public void emitQuads(final QuadEmitter emitter, final BlockAndTintGetter world, final BlockPos pos, final BlockState state, final RandomSource random, final Predicate<Direction> cullTest) {
            ((FabricBlockStateModel) this.selected(world, pos)).emitQuads(emitter, world, pos, state, random, cullTest);
        }

        /**
         * Using the chosen model as the geometry key gives positions that resolve to the same
         * model object one shared key, while a different chosen model gives a different key.
         */
        public Object createGeometryKey(final BlockAndTintGetter world, final BlockPos pos, final BlockState state, final RandomSource random) {
            return this.selected(world, pos);
        }

        @Override public Material.Baked particleMaterial(final BlockAndTintGetter world, final BlockPos pos, final BlockState state) {
            return ((FabricBlockStateModel) this.selected(world, pos)).particleMaterial(world, pos, state);
        }

        @Override public int materialFlags(final BlockAndTintGetter world, final BlockPos pos, final BlockState state, final RandomSource random) {
            return ((FabricBlockStateModel) this.selected(world, pos)).materialFlags(world, pos, state, random);
        }
    }
}
