package com.telvibex.essence_ascendance.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.telvibex.essence_ascendance.achievement.AchievementPresentation;

import net.minecraft.advancements.AdvancementNode;
import net.minecraft.client.gui.screens.advancements.AdvancementTab;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Gives the advancement tab rooted at the mod's own achievement root a localized title.
 * Every other tab keeps the title it would have had.
 */
@Mixin(AdvancementTab.class)
public abstract class AchievementTabTitleMixin
{
	/**
	 * Bound to the target tab's own root node, which decides which title is returned.
	 */
	@Shadow
	public abstract AdvancementNode getRootNode();

    /**
     * Runs after vanilla has built its title and replaces it only for the mod's root. The match is
     * on the root advancement id, so every other tab keeps its own title.
     */
    @ModifyReturnValue(method = "getTitle", at = @At("RETURN"))
    private Component essenceAscendance$tabTitle(final Component nativeTitle)
    {
        // Only the tab whose root is our achievement root gets the translated title.
        return AchievementPresentation.ROOT.equals(getRootNode().holder().id())
            ? Component.translatable("gui.essence_ascendance.achievements.title")
            : nativeTitle;
    }
}
