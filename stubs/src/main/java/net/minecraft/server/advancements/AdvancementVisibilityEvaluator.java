// Stand-in for Minecraft's net.minecraft.server.advancements.AdvancementVisibilityEvaluator: only its output callback.
package net.minecraft.server.advancements;

import net.minecraft.advancements.AdvancementNode;

public class AdvancementVisibilityEvaluator {
    @FunctionalInterface
    public interface Output {
        void accept(AdvancementNode node, boolean visible);
    }
}
