package com.telvibex.essence_ascendance.pylon;

import net.minecraft.world.item.Item;

/**
 * An essence focus; its tier lives in the stack's custom data (EssenceFocusData).
 */
public class EssenceFocusItem extends Item {
    public EssenceFocusItem(Item.Properties properties) {
        super(properties);
    }
}
