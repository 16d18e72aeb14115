/*
 * Declares four deferred registers in the "essence_ascendance" namespace, for blocks, block entity
 * types, menus and items, and registers the crucible's block, item, block entity type and menu
 * into them, plus two team menus. Each entry is a lazy supplier. The item and block entity type
 * factories call ESSENCE_CRUCIBLE.get(), so they depend on the block entry already being resolved.
 * register() submits the four registers, with blocks first.
 */
package com.telvibex.essence_ascendance.crucible;

import com.telvibex.essence_ascendance.registration.ContentRegistrationCompat;
import com.telvibex.essence_ascendance.registration.ContentRegistrationPlatform;
import com.telvibex.essence_ascendance.team.TeamMenu;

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
 * The essence crucible's block, block entity type and menu type.
 */
public final class EssenceCrucibleContent {
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create("essence_ascendance", Registries.BLOCK);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create("essence_ascendance", Registries.BLOCK_ENTITY_TYPE);
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create("essence_ascendance", Registries.MENU);
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create("essence_ascendance", Registries.ITEM);

    /**
     * The block is built with default BlockBehaviour properties, so it has no explicit strength,
     * sound or other settings.
     */
    public static final RegistrySupplier<Block> ESSENCE_CRUCIBLE =
            BLOCKS.register("essence_crucible", () -> new EssenceCrucibleBlock(BlockBehaviour.Properties.of()));
    /** The item a picked-up crucible drops as (it carries the machine's saved data). */
    public static final RegistrySupplier<Item> ESSENCE_CRUCIBLE_ITEM = ITEMS.register("essence_crucible",
            () -> new BlockItem(ESSENCE_CRUCIBLE.get(), ContentRegistrationCompat.blockItem("essence_crucible", new Item.Properties())));
    /**
     * The type is bound to the crucible block alone, so the crucible's block entity can exist only
     * at a crucible block.
     */
    public static final RegistrySupplier<BlockEntityType<EssenceCrucibleBlockEntity>> ESSENCE_CRUCIBLE_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("essence_crucible",
                    () -> ContentRegistrationPlatform.createBlockEntityType(EssenceCrucibleBlockEntity::new, ESSENCE_CRUCIBLE.get()));
    public static final RegistrySupplier<MenuType<EssenceCrucibleMenu>> ESSENCE_CRUCIBLE_MENU =
            MENUS.register("essence_crucible", () -> new MenuType<>(EssenceCrucibleMenu::new, FeatureFlags.VANILLA_SET));
    // The team interface menus (TeamMenu) of the team and machine-access views.
    public static final RegistrySupplier<MenuType<TeamMenu>> TEAM_MENU =
            MENUS.register("team", () -> new MenuType<>(TeamMenu::new, FeatureFlags.VANILLA_SET));
    /**
     * A client-side menu gets a null third argument and Kind.ACCESS, which is the only difference
     * from TEAM_MENU's two-argument factory.
     */
    public static final RegistrySupplier<MenuType<TeamMenu>> MACHINE_ACCESS_MENU =
            MENUS.register("machine_access", () -> new MenuType<>((id, inventory) -> new TeamMenu(id, inventory, null, TeamMenu.Kind.ACCESS),
                    FeatureFlags.VANILLA_SET));

    /**
     * All members are static, so instances are never needed.
     */
    private EssenceCrucibleContent() {}

    /**
     * This must run once during setup, before any supplier's get(). Blocks are submitted before
     * the block entity types and items that look up the crucible block.
     */
    public static void register() {
        BLOCKS.register();
        BLOCK_ENTITY_TYPES.register();
        MENUS.register();
        ITEMS.register();
    }
}
