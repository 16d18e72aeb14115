// Stand-in for Minecraft's net.minecraft.client.gui.screens.advancements.AdvancementTab: a tab of the advancements screen showing one root's tree.
package net.minecraft.client.gui.screens.advancements;

import net.minecraft.advancements.AdvancementNode;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.network.chat.Component;

public class AdvancementTab {
    private final AdvancementNode root;

    public AdvancementTab(AdvancementNode root) {
        this.root = root;
    }

    public AdvancementNode getRootNode() {
        return root;
    }

    /** The root's display title. */
    public Component getTitle() {
        return root.advancement().display().map(DisplayInfo::getTitle).orElse(Component.empty());
    }
}
