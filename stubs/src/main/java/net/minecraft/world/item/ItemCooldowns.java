// Stand-in for Minecraft's net.minecraft.world.item.ItemCooldowns: per-item cooldown lengths a player is under.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, Integer> cooldowns = new HashMap<>();

    public void addCooldown(Item item, int ticks) {
        cooldowns.put(item, ticks);
    }
}
