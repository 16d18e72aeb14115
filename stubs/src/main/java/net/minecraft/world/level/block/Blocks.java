// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks: the game's own blocks.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block AIR = Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace("air"), new Block(BlockBehaviour.Properties.of()));

    private Blocks() {}

    public static final Block STONE = register("stone");
    public static final Block DEEPSLATE = register("deepslate");
    public static final Block NETHERRACK = register("netherrack");
    public static final Block END_STONE = register("end_stone");

    private static Block register(String path) {
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(path), new Block(BlockBehaviour.Properties.of()));
    }

    /**
     * Water is a plain Block in this stub, unlike Minecraft's LiquidBlock, so it holds no fluid.
     */
    public static final Block WATER = register("water");
}
