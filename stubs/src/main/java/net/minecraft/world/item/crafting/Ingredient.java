// Stand-in for Minecraft's net.minecraft.world.item.crafting.Ingredient: the items one recipe slot accepts.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.world.item.Item;

public final class Ingredient {
    private final List<Item> items;

    private Ingredient(List<Item> items) {
        this.items = items;
    }

    public static Ingredient of(Item... items) {
        return new Ingredient(List.of(items));
    }

    public Stream<Holder<Item>> items() {
        // Each call wraps the items in fresh holders, not the registry's own holders.
        return items.stream().map(item -> (Holder<Item>) () -> item);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }
}
