// Stand-in for Minecraft's net.minecraft.world.item.Items: the vanilla items the project names, registered in BuiltInRegistries.ITEM.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Items {
    /**
     * The game's AIR is an AirItem tied to the air block; here it is a plain Item.
     */
    public static final Item AIR = register("air", new Item.Properties());
    public static final Item BOOK = register("book", new Item.Properties());
    public static final Item ENCHANTED_BOOK = register("enchanted_book", new Item.Properties().stacksTo(1));
    public static final Item IRON_SWORD = register("iron_sword", new Item.Properties().durability(250));

    private Items() {}

    private static Item register(String name, Item.Properties properties) {
        return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(name), new Item(properties));
    }

    /**
     * SHIELD is a plain Item here with no durability, while the game's shield is a ShieldItem with
     * 336 durability.
     */
    public static final Item SHIELD = register("shield", new Item.Properties());

    // The game's data puts the iron sword in its swords tag.
    static { BuiltInRegistries.ITEM.bindTag(net.minecraft.tags.ItemTags.SWORDS, java.util.List.of(IRON_SWORD)); }

    // Items of the game whose data (armor, food, a travel item) the valuation routes to defense, vitality and mobility.
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", new Item.Properties().durability(240)
            .component(DataComponents.ATTRIBUTE_MODIFIERS, new net.minecraft.world.item.component.ItemAttributeModifiers(java.util.List.of(
                    new net.minecraft.world.item.component.ItemAttributeModifiers.Entry(net.minecraft.world.entity.ai.attributes.Attributes.ARMOR,
                            new net.minecraft.world.entity.ai.attributes.AttributeModifier(Identifier.withDefaultNamespace("armor.chestplate"), 6.0,
                                    net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE),
                            net.minecraft.world.entity.EquipmentSlotGroup.CHEST)))));
    public static final Item BREAD = register("bread", new Item.Properties().component(DataComponents.FOOD, new net.minecraft.world.food.FoodProperties(5, 6.0F)));
    public static final Item ENDER_PEARL = Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace("ender_pearl"),
            new EnderpearlItem(new Item.Properties().stacksTo(16)));
    static { BuiltInRegistries.ITEM.bindTag(net.minecraft.tags.ItemTags.CHEST_ARMOR, java.util.List.of(IRON_CHESTPLATE)); }
}
