/*
 * After a player's advancements load, the mod's root advancement node is added to rootsToUpdate
 * when AchievementPresentation.discoverable accepts it. That way it is handled along with the
 * other roots on the next update.
 */
package com.telvibex.essence_ascendance.mixin;

import com.telvibex.essence_ascendance.achievement.AchievementPresentation;

import java.util.Set;

import net.minecraft.advancements.AdvancementNode;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.ServerAdvancementManager;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerAdvancements.class)
public abstract class PlayerAdvancementsPresentationMixin {
	@Shadow
	@Final
	private Set<AdvancementNode> rootsToUpdate;

	@Inject(method = "load", at = @At("TAIL"))
	private void essenceAscendance$discoverSelectedTab(
			ServerAdvancementManager manager,
			CallbackInfo callback
	) {
		// The tree returns null when it holds no node with that id, and then nothing is added.
		// Since rootsToUpdate is a Set, adding a root already present changes nothing.
		AdvancementNode root = manager.tree().get(AchievementPresentation.ROOT);
		if (root != null && AchievementPresentation.discoverable(root)) rootsToUpdate.add(root);
	}
}
