/*
 * Declares deferred registers for the pylon block, its block item, its block entity type, its menu
 * type and the essence focus item, all under the essence_ascendance namespace. register() flushes
 * those registers. Their suppliers refer to each other lazily through get(): the block item and
 * the block entity type resolve ESSENCE_PYLON only when their own supplier runs. register() also
 * lists the focus in the vanilla ingredients creative tab once per EssenceFocusTier. Each of those
 * stacks carries the lowercased tier name under the tag that EssenceFocusData.tierFromData reads
 * back.
 */
package com.telvibex.essence_ascendance.pylon;

import com.telvibex.essence_ascendance.item.CreativeVariantRegistry;
import com.telvibex.essence_ascendance.registration.ContentRegistrationCompat;
import com.telvibex.essence_ascendance.registration.ContentRegistrationPlatform;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The essence pylon's block, its item, block entity type and menu type, and the essence focus item (the
 * ingredients tab lists it once per focus tier).
 */
public final class EssencePylonContent {
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create("essence_ascendance", Registries.BLOCK);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create("essence_ascendance", Registries.BLOCK_ENTITY_TYPE);
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create("essence_ascendance", Registries.MENU);
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create("essence_ascendance", Registries.ITEM);
    /**
     * Identifier.withDefaultNamespace puts this key in the minecraft namespace, so it names the
     * vanilla ingredients tab rather than a tab of this mod.
     */
    private static final ResourceKey<CreativeModeTab> INGREDIENTS =
            ResourceKey.create(Registries.CREATIVE_MODE_TAB, Identifier.withDefaultNamespace("ingredients"));

    public static final RegistrySupplier<Block> ESSENCE_PYLON =
            BLOCKS.register("essence_pylon", () -> new EssencePylonBlock(BlockBehaviour.Properties.of()));
    /**
     * blockItem gives the properties the id essence_ascendance:essence_pylon and the block's
     * description key before the BlockItem is built, so the item shows the block's name.
     */
    public static final RegistrySupplier<Item> ESSENCE_PYLON_ITEM = ITEMS.register("essence_pylon",
            () -> new BlockItem(ESSENCE_PYLON.get(), ContentRegistrationCompat.blockItem("essence_pylon", new Item.Properties())));
    /**
     * The type is built through the platform hook and is valid only for the ESSENCE_PYLON block.
     */
    public static final RegistrySupplier<BlockEntityType<EssencePylonBlockEntity>> ESSENCE_PYLON_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("essence_pylon",
                    () -> ContentRegistrationPlatform.createBlockEntityType(EssencePylonBlockEntity::new, ESSENCE_PYLON.get()));
    /**
     * The factory is the two-argument menu constructor, so menus built from this type have a null
     * pylon; only createMenu on the block entity passes one in.
     */
    public static final RegistrySupplier<MenuType<EssencePylonMenu>> ESSENCE_PYLON_MENU =
            MENUS.register("essence_pylon", () -> new MenuType<>(EssencePylonMenu::new, FeatureFlags.VANILLA_SET));
    public static final RegistrySupplier<Item> ESSENCE_FOCUS =
            ITEMS.register("essence_focus", () -> new EssenceFocusItem(new Item.Properties()));

    private EssencePylonContent() {}

    /**
     * The block register is flushed before the item and block entity registers whose suppliers
     * call ESSENCE_PYLON.get().
     */
    public static void register() {
        BLOCKS.register();
        BLOCK_ENTITY_TYPES.register();
        MENUS.register();
        ITEMS.register();
        // ESSENCE_FOCUS.get() is evaluated directly as an argument, right after ITEMS.register().
        // The variant supplier builds fresh stacks on each call, five of them in enum order from
        // DORMANT to TRANSCENDENT.
        CreativeVariantRegistry.register(INGREDIENTS, ESSENCE_FOCUS.get(), () -> Arrays.stream(EssenceFocusTier.values()).map(tier -> {
            ItemStack stack = new ItemStack(ESSENCE_FOCUS.get());
            // For RESONANT the stored value is "resonant". This is the same lowercased form that
            // tierFromData compares against each tier name.
            CustomData.update(DataComponents.CUSTOM_DATA, stack,
                    tag -> tag.putString(EssenceFocusData.TIER_TAG, tier.name().toLowerCase(Locale.ROOT)));
            return stack;
        }).toList());
    }
}
