// Stand-in for Minecraft's net.minecraft.client.renderer.block.BlockRenderDispatcher: hands out the baked model of each block state.
package net.minecraft.client.renderer.block;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.api.client.renderer.v1.model.FabricBlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    private final Map<BlockState, BlockStateModel> models = new HashMap<>();

    /** This host bakes an empty model per state, the same one each time. */
    public BlockStateModel getBlockModel(BlockState state) {
        return models.computeIfAbsent(state, ignored -> new Empty());
    }

    private static final class Empty implements BlockStateModel, FabricBlockStateModel {
        public void collectParts(RandomSource random, List<BlockStateModelPart> parts) {}

        public Material.Baked particleMaterial() {
            return null;
        }

        public int materialFlags() {
            return 0;
        }
    }
}
