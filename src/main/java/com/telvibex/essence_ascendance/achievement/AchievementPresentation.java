/*
 * Decides which advancements in one tree are shown to players even when the normal visibility
 * rules would hide them. A fixed set of numbered ids is built once. revealing wraps a visibility
 * output so that each node counts as visible when it is natively visible or discoverable.
 */
package com.telvibex.essence_ascendance.achievement;

import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.advancements.AdvancementNode;
import net.minecraft.resources.Identifier;
import net.minecraft.server.advancements.AdvancementVisibilityEvaluator;

public final class AchievementPresentation {
	public static final Identifier ROOT = Identifier.parse("essence_ascendance:achievements/a022");
	/**
	 * Each number becomes a three-digit, zero-padded path, so 7 becomes
	 * "essence_ascendance:achievements/a007". Set.of throws if any number is listed twice.
	 */
	private static final Set<Identifier> SELECTED = Set.of(
		1, 2, 3, 4, 5, 7, 19, 22, 24, 26, 28, 30, 31, 32, 33, 34, 35, 36,
		46, 49, 51, 56, 57, 61, 63, 72, 73, 76, 77, 85, 95, 99, 100, 101, 102, 107,
		110, 114, 118, 119, 120, 122, 126, 128, 131, 136, 138, 139, 145,
		166, 169, 176, 177, 182, 184, 190, 193, 197, 199, 200, 201,
		204, 205, 206, 207, 208, 209, 215, 216
	).stream().map(id -> Identifier.parse(String.format(Locale.ROOT, "essence_ascendance:achievements/a%03d", id))).collect(Collectors.toUnmodifiableSet());

	private AchievementPresentation() {}
	public static Set<Identifier> selectedIds() { return SELECTED; }

	public static AdvancementVisibilityEvaluator.Output revealing(AdvancementVisibilityEvaluator.Output output) {
		return (node, nativeVisible) -> output.accept(node, nativeVisible || discoverable(node));
	}

	public static boolean discoverable(AdvancementNode node) {
		if (!SELECTED.contains(node.holder().id()) || !node.root().holder().id().equals(ROOT)) return false;
		// The walk starts at the node itself and climbs to the root. Every node on the way must be
		// selected and have a display that is not flagged hidden.
		for (AdvancementNode ancestor = node; ancestor != null; ancestor = ancestor.parent()) {
			if (!SELECTED.contains(ancestor.holder().id()) || ancestor.advancement().display().isEmpty()
				|| ancestor.advancement().display().orElseThrow().isHidden()) return false;
		}
		return true;
	}
}
