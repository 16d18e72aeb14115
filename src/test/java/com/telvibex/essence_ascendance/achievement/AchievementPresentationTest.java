/*
 * Builds achievement nodes from a fresh advancement tree and from hand-made variants. It then
 * checks which of them AchievementPresentation treats as discoverable and how its revealing
 * wrapper rewrites the visible flag.
 */
package com.telvibex.essence_ascendance.achievement;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementNode;
import net.minecraft.advancements.AdvancementTree;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.ServerAdvancementManager;

import org.junit.jupiter.api.Test;

class AchievementPresentationTest {
	private static Identifier id(int n) {
		// Prefixes "a00", so only single-digit numbers form valid ids; id(6) gives a006.
		return Identifier.parse("essence_ascendance:achievements/a00" + n);
	}

	/** Loaded files: a selected node under the root is revealed; an unselected id or a hidden ancestor keeps it concealed. */
	@Test
	void revealsOnlySelectedNodesWithVisibleAncestors() {
		AdvancementTree tree = new ServerAdvancementManager().tree();
		AdvancementNode root = tree.get(AchievementPresentation.ROOT), a001 = tree.get(id(1));
		assertTrue(AchievementPresentation.discoverable(root) && AchievementPresentation.discoverable(a001));
		// The same advancement as a001 under the root, but with the id a006, so only the id
		// differs.
		AdvancementNode stray = new AdvancementNode(new AdvancementHolder(id(6), a001.advancement()), root);
		// Keeps a001's id under the root, but with a display built with true as its last argument;
		// it is used as a002's parent below.
		AdvancementNode hidden = new AdvancementNode(new AdvancementHolder(a001.holder().id(), new Advancement(Optional.empty(),
				Optional.of(new DisplayInfo(Component.empty(), Component.empty(), true)), Set.of("achieved"))), root);
		assertFalse(AchievementPresentation.discoverable(stray));
		assertFalse(AchievementPresentation.discoverable(new AdvancementNode(tree.get(id(2)).holder(), hidden)));
		List<Boolean> seen = new ArrayList<>();
		var output = AchievementPresentation.revealing((node, visible) -> seen.add(visible));
		// Traced: a001 passed with false comes out true, stray passed with false stays false, and
		// stray passed with true stays true.
		output.accept(a001, false);
		output.accept(stray, false);
		output.accept(stray, true);
		assertEquals(List.of(true, false, true), seen);
	}
}
