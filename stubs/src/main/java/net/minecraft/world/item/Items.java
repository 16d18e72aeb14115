// Stand-in for Minecraft's net.minecraft.world.item.Items: the vanilla items the project names, registered in BuiltInRegistries.ITEM.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Items {
    public static final Item AIR = register("air", new Item.Properties());
    public static final Item BOOK = register("book", new Item.Properties());
    public static final Item ENCHANTED_BOOK = register("enchanted_book", new Item.Properties().stacksTo(1));
    public static final Item IRON_SWORD = register("iron_sword", new Item.Properties().durability(250));

    private Items() {}

    private static Item register(String name, Item.Properties properties) {
        return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(name), new Item(properties));
    }

    public static final Item SHIELD = register("shield", new Item.Properties());

    // The game's data puts the iron sword in its swords tag.
    static { BuiltInRegistries.ITEM.bindTag(net.minecraft.tags.ItemTags.SWORDS, java.util.List.of(IRON_SWORD)); }
}
