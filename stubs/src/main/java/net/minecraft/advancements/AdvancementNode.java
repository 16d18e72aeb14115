// Stand-in for Minecraft's net.minecraft.advancements.AdvancementNode: an advancement in the tree, with its parent.
package net.minecraft.advancements;

public record AdvancementNode(AdvancementHolder holder, AdvancementNode parent) {
    public Advancement advancement() {
        return holder.value();
    }

    public AdvancementNode root() {
        return parent == null ? this : parent.root();
    }
}
