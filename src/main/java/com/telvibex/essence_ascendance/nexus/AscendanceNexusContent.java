/*
 * Declares the deferred registers for blocks, block entity types, menus and items in the
 * essence_ascendance namespace, and the nexus entry in each one. Each entry is a supplier, so its
 * factory runs only when the registry is filled. The item and block entity type factories call
 * ASCENDANCE_NEXUS.get() at that point, so they depend on the block having been created.
 * register() submits all four registers, and it has to run during mod setup before any supplier
 * here is read.
 */
package com.telvibex.essence_ascendance.nexus;

import com.telvibex.essence_ascendance.registration.ContentRegistrationCompat;
import com.telvibex.essence_ascendance.registration.ContentRegistrationPlatform;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The ascendance nexus's block, its item, block entity type and menu type.
 */
public final class AscendanceNexusContent {
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create("essence_ascendance", Registries.BLOCK);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create("essence_ascendance", Registries.BLOCK_ENTITY_TYPE);
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create("essence_ascendance", Registries.MENU);
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create("essence_ascendance", Registries.ITEM);

    public static final RegistrySupplier<Block> ASCENDANCE_NEXUS =
            BLOCKS.register("ascendance_nexus", () -> new AscendanceNexusBlock(BlockBehaviour.Properties.of()));
    /**
     * Shares the block's id, and its properties pass through ContentRegistrationCompat.blockItem
     * with that same id.
     */
    public static final RegistrySupplier<Item> ASCENDANCE_NEXUS_ITEM = ITEMS.register("ascendance_nexus",
            () -> new BlockItem(ASCENDANCE_NEXUS.get(), ContentRegistrationCompat.blockItem("ascendance_nexus", new Item.Properties())));
    /**
     * The type is bound only to the nexus block; the (pos, state) constructor reference builds
     * each block entity.
     */
    public static final RegistrySupplier<BlockEntityType<AscendanceNexusBlockEntity>> ASCENDANCE_NEXUS_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("ascendance_nexus",
                    () -> ContentRegistrationPlatform.createBlockEntityType(AscendanceNexusBlockEntity::new, ASCENDANCE_NEXUS.get()));
    /**
     * The menu type's factory is the two-argument constructor, so menus it creates have no nexus,
     * and serverNexus() returns null for them.
     */
    public static final RegistrySupplier<MenuType<AscendanceNexusMenu>> ASCENDANCE_NEXUS_MENU =
            MENUS.register("ascendance_nexus", () -> new MenuType<>(AscendanceNexusMenu::new, FeatureFlags.VANILLA_SET));

    private AscendanceNexusContent() {}

    /**
     * Submits the four registers in this order: blocks, block entity types, menus, items.
     */
    public static void register() {
        BLOCKS.register();
        BLOCK_ENTITY_TYPES.register();
        MENUS.register();
        ITEMS.register();
    }
}
