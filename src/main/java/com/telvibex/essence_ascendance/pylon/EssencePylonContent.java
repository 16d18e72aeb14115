package com.telvibex.essence_ascendance.pylon;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;

import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The essence pylon's block, block entity type and menu type.
 */
public final class EssencePylonContent {
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create("essence_ascendance", Registries.BLOCK);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create("essence_ascendance", Registries.BLOCK_ENTITY_TYPE);
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create("essence_ascendance", Registries.MENU);

    public static final RegistrySupplier<Block> ESSENCE_PYLON =
            BLOCKS.register("essence_pylon", () -> new EssencePylonBlock(BlockBehaviour.Properties.of()));
    public static final RegistrySupplier<BlockEntityType<EssencePylonBlockEntity>> ESSENCE_PYLON_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("essence_pylon",
                    () -> new BlockEntityType<>(EssencePylonBlockEntity::new, Set.of(ESSENCE_PYLON.get())));
    public static final RegistrySupplier<MenuType<EssencePylonMenu>> ESSENCE_PYLON_MENU =
            MENUS.register("essence_pylon", () -> new MenuType<>(EssencePylonMenu::new));

    private EssencePylonContent() {}

    public static void register() {
        BLOCKS.register();
        BLOCK_ENTITY_TYPES.register();
        MENUS.register();
    }
}
