package com.telvibex.essence_ascendance.registration;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

/**
 * Registration helpers shared by the mod's content registers.
 */
public final class ContentRegistrationCompat {
    private ContentRegistrationCompat() {}

    /** Gives block item properties the item's id under this mod and the block's description. */
    public static Item.Properties blockItem(String path, Item.Properties properties) {
        return properties.setId(ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("essence_ascendance", path)))
                .useBlockDescriptionPrefix();
    }
}
