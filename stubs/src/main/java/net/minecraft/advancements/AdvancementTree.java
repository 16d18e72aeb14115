// Stand-in for Minecraft's net.minecraft.advancements.AdvancementTree: the loaded advancements as nodes by id.
package net.minecraft.advancements;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;

public class AdvancementTree {
    private final Map<Identifier, AdvancementNode> nodes = new HashMap<>();

    /** Links each advancement to its parent; one whose parent is missing is left out, as the game does. */
    public AdvancementTree(Map<Identifier, AdvancementHolder> holders) {
        holders.keySet().forEach(id -> node(holders, id));
    }

    private AdvancementNode node(Map<Identifier, AdvancementHolder> holders, Identifier id) {
        AdvancementHolder holder = holders.get(id);
        if (holder == null || nodes.containsKey(id)) return nodes.get(id);
        Identifier parentId = holder.value().parent().orElse(null);
        AdvancementNode parent = parentId == null ? null : node(holders, parentId);
        if (parentId != null && parent == null) return null;
        AdvancementNode node = new AdvancementNode(holder, parent);
        nodes.put(id, node);
        return node;
    }

    public AdvancementNode get(Identifier id) {
        return nodes.get(id);
    }
}
