/*
 * Creates each tag key once, at class load. Item keys name their namespace explicitly, which mixes
 * c and minecraft keys, while block keys always take the default minecraft namespace.
 */
package com.telvibex.essence_ascendance.valuation;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/** The common ("c") and native item and block tags the valuation reads. */
final class ProceduralValuationTags {
    static final TagKey<Item> NUGGETS = item("c", "nuggets");
    static final TagKey<Item> INGOTS = item("c", "ingots");
    static final TagKey<Item> RAW_MATERIALS = item("c", "raw_materials");
    static final TagKey<Item> GEMS = item("c", "gems");
    static final TagKey<Item> ORES = item("c", "ores");
    static final TagKey<Item> STORAGE_BLOCKS = item("c", "storage_blocks");
    /**
     * COALS, SAPLINGS, LOGS and LEAVES use the minecraft namespace, not c, unlike the keys around
     * them.
     */
    static final TagKey<Item> COALS = item("minecraft", "coals");
    static final TagKey<Item> CROPS = item("c", "crops");
    static final TagKey<Item> SEEDS = item("c", "seeds");
    static final TagKey<Item> SAPLINGS = item("minecraft", "saplings");
    static final TagKey<Item> LOGS = item("minecraft", "logs");
    static final TagKey<Item> LEAVES = item("minecraft", "leaves");
    /**
     * The path keeps its slash, so this key is c:tools/mining_tool.
     */
    static final TagKey<Item> MINING_TOOLS = item("c", "tools/mining_tool");
    static final TagKey<Item> MELEE_WEAPONS = item("c", "tools/melee_weapon");
    static final TagKey<Item> RANGED_WEAPONS = item("c", "tools/ranged_weapon");
    static final TagKey<Item> ARMORS = item("c", "armors");
    /**
     * All four block keys go through block(), so none of them can be a c tag without another
     * helper.
     */
    static final TagKey<Block> CLIMBABLE = block("climbable");
    static final TagKey<Block> NEEDS_DIAMOND_TOOL = block("needs_diamond_tool");
    static final TagKey<Block> NEEDS_IRON_TOOL = block("needs_iron_tool");
    static final TagKey<Block> NEEDS_STONE_TOOL = block("needs_stone_tool");

    private ProceduralValuationTags() {
    }

    /**
     * Namespace and path are joined as given, so ("c", "ingots") becomes c:ingots.
     */
    private static TagKey<Item> item(String namespace, String path) {
        return TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath(namespace, path));
    }

    private static TagKey<Block> block(String path) {
        // withDefaultNamespace puts every block tag in minecraft, so "climbable" becomes
        // minecraft:climbable.
        return TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(path));
    }
}
