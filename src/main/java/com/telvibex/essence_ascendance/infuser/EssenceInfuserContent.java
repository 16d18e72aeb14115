/*
 * Declares the infuser, latent ore and essentium content on Architectury deferred registers under
 * the essence_ascendance namespace. Every entry is a supplier, so nothing is created until its
 * register is submitted. Entries that need another entry read it through get() inside their own
 * supplier, and register() submits blocks before the registers that do so. The two essentium
 * carrier items share one class, as do the combine and split recipe serializers, and each pair
 * differs only by a constructor argument.
 */
package com.telvibex.essence_ascendance.infuser;

import com.telvibex.essence_ascendance.ore.LatentOreBlock;
import com.telvibex.essence_ascendance.ore.LatentOreBlockEntity;
import com.telvibex.essence_ascendance.ore.LatentOreBlockItem;
import com.telvibex.essence_ascendance.ore.LatentOreItems;
import com.telvibex.essence_ascendance.registration.ContentRegistrationCompat;
import com.telvibex.essence_ascendance.registration.ContentRegistrationPlatform;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The essence infuser's block, block entity type and menu type, and the latent ore and essentium
 * blocks.
 */
public final class EssenceInfuserContent {
    /**
     * All five registers use the same namespace, so an id such as essence_infuser can repeat
     * across registries without clashing.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create("essence_ascendance", Registries.BLOCK);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create("essence_ascendance", Registries.BLOCK_ENTITY_TYPE);
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create("essence_ascendance", Registries.MENU);
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create("essence_ascendance", Registries.ITEM);
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create("essence_ascendance", Registries.RECIPE_SERIALIZER);

    public static final RegistrySupplier<Block> ESSENCE_INFUSER = BLOCKS.register("essence_infuser",
            () -> new EssenceInfuserBlock(BlockBehaviour.Properties.of()));
    /** The item a picked-up infuser drops as (it carries the machine's saved data). */
    public static final RegistrySupplier<Item> ESSENCE_INFUSER_ITEM = ITEMS.register("essence_infuser",
            () -> new BlockItem(ESSENCE_INFUSER.get(), ContentRegistrationCompat.blockItem("essence_infuser", new Item.Properties())));
    /**
     * NaturalOreDropService counts this block as ore by identity, whatever its id.
     */
    public static final RegistrySupplier<Block> LATENT_ORE =
            BLOCKS.register("latent_ore", () -> new LatentOreBlock(BlockBehaviour.Properties.of()));
    /** The generic latent ore item, for hosts without an item of their own. */
    public static final RegistrySupplier<Item> LATENT_ORE_ITEM = ITEMS.register("latent_ore",
            () -> new LatentOreBlockItem(LATENT_ORE.get(), ContentRegistrationCompat.blockItem("latent_ore", new Item.Properties()), null));
    public static final RegistrySupplier<Block> LATENT_BLOCK = block("latent_block");
    public static final RegistrySupplier<Block> ESSENTIUM_BLOCK_BLOCK =
            BLOCKS.register("essentium_block", () -> new EssentiumBlock(BlockBehaviour.Properties.of()));
    /**
     * The type is created with the one block passed in, read through get() when the supplier runs.
     */
    public static final RegistrySupplier<BlockEntityType<EssenceInfuserBlockEntity>> ESSENCE_INFUSER_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("essence_infuser",
                    () -> ContentRegistrationPlatform.createBlockEntityType(EssenceInfuserBlockEntity::new, ESSENCE_INFUSER.get()));
    public static final RegistrySupplier<BlockEntityType<LatentOreBlockEntity>> LATENT_ORE_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("latent_ore",
                    () -> ContentRegistrationPlatform.createBlockEntityType(LatentOreBlockEntity::new, LATENT_ORE.get()));
    /**
     * The constructor reference is the factory that builds the menu from an id and an inventory,
     * and the type is enabled with the vanilla feature set.
     */
    public static final RegistrySupplier<MenuType<EssenceInfuserMenu>> ESSENCE_INFUSER_MENU =
            MENUS.register("essence_infuser", () -> new MenuType<>(EssenceInfuserMenu::new, FeatureFlags.VANILLA_SET));
    public static final RegistrySupplier<Item> ESSENTIUM_NUGGET = ITEMS.register("essentium_nugget",
            () -> new EssentiumItem(new Item.Properties(), 1L));
    public static final RegistrySupplier<Item> ESSENTIUM_INGOT = ITEMS.register("essentium_ingot",
            () -> new EssentiumItem(new Item.Properties(), 9L));
    /**
     * The true flag builds the combining recipe; ESSENTIUM_SPLIT below passes false to the same
     * class.
     */
    public static final RegistrySupplier<RecipeSerializer<EssentiumCarrierRecipe>> ESSENTIUM_COMBINE =
            RECIPE_SERIALIZERS.register("essentium_combine",
                    () -> EssentiumRecipeSerializerCompat.create(category -> new EssentiumCarrierRecipe(category, true)));
    public static final RegistrySupplier<RecipeSerializer<EssentiumCarrierRecipe>> ESSENTIUM_SPLIT =
            RECIPE_SERIALIZERS.register("essentium_split",
                    () -> EssentiumRecipeSerializerCompat.create(category -> new EssentiumCarrierRecipe(category, false)));

    private EssenceInfuserContent() {}

    /**
     * Registers a plain Block with default properties under the given name, for blocks with no
     * behaviour of their own.
     */
    private static RegistrySupplier<Block> block(String name) {
        return BLOCKS.register(name, () -> new Block(BlockBehaviour.Properties.of()));
    }

    public static void register() {
        // Blocks are submitted before the block entity type and item registers, whose suppliers
        // read their blocks through get().
        BLOCKS.register();
        BLOCK_ENTITY_TYPES.register();
        MENUS.register();
        // One latent ore item per baseline host, after the blocks they place.
        LatentOreItems.register(ITEMS);
        ITEMS.register();
        RECIPE_SERIALIZERS.register();
    }

    /** The carriers from the smallest denomination scale up. */
    static List<Item> carriers() {
        // The suppliers are resolved on each call, so this needs the items registered; List.of
        // returns an unmodifiable list.
        return List.of(ESSENTIUM_NUGGET.get(), ESSENTIUM_INGOT.get());
    }
}
