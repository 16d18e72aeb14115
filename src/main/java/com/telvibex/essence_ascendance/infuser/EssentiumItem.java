package com.telvibex.essence_ascendance.infuser;

import net.minecraft.world.item.Item;

/**
 * An essentium carrier. Its scale is how many base denominations one full carrier holds, so nine
 * carriers of one scale make one carrier of the next.
 */
public class EssentiumItem extends Item {
    private final long scale;

    public EssentiumItem(Item.Properties properties, long scale) {
        super(properties);
        this.scale = scale;
    }

    public long scale() {
        return scale;
    }
}
