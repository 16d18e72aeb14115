/*
 * CommittedHarvestDrops is bound to one level object and one block position, sums the values of
 * drops seen inside that block, and pays the sum out only when a harvest completes. UNCALLED fails
 * the test if a rejected drop's value is looked up, so every rejection must happen before the
 * supplier is called.
 */
package com.telvibex.essence_ascendance.attunement;

import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;
import java.util.function.DoubleSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class CommittedHarvestDropsTest {
	private final Object level = new Object();
	private final CommittedHarvestDrops drops = new CommittedHarvestDrops(level, new BlockPos(2, 64, -3));
	private static final DoubleSupplier UNCALLED = () -> { throw new AssertionError("value looked up for a rejected drop"); };

	@Test
	void sumsEachNewDropInsideTheBlockOnce() {
		UUID first = UUID.randomUUID();
		// Traced: the first drop adds 3; its UUID seen again, x of 3 on the block's far edge, the
		// false flag and another level object are each rejected unlooked; the corner 2,64,-3 adds
		// 1; NaN is looked up but adds nothing; the total is 4, and a second completion pays 0.
		drops.observe(level, first, new Vec3(2.5, 64.5, -2.5), true, () -> 3);
		drops.observe(level, first, new Vec3(2.5, 64.5, -2.5), true, UNCALLED);
		drops.observe(level, UUID.randomUUID(), new Vec3(3, 64.5, -2.5), true, UNCALLED);
		drops.observe(level, UUID.randomUUID(), new Vec3(2.5, 64.5, -2.5), false, UNCALLED);
		drops.observe(new Object(), UUID.randomUUID(), new Vec3(2.5, 64.5, -2.5), true, UNCALLED);
		drops.observe(level, UUID.randomUUID(), new Vec3(2, 64, -3), true, () -> 1);
		drops.observe(level, UUID.randomUUID(), new Vec3(2.5, 64.5, -2.5), true, () -> Double.NaN);
		assertEquals(4, drops.complete(true));
		assertEquals(0, drops.complete(true));
	}

	@Test
	void incompleteHarvestForfeitsEverything() {
		drops.observe(level, UUID.randomUUID(), new Vec3(2.5, 64.5, -2.5), true, () -> 3);
		// An incomplete harvest pays nothing, and after it later drops are rejected without
		// lookup, so the tracker is finished after any completion.
		assertEquals(0, drops.complete(false));
		drops.observe(level, UUID.randomUUID(), new Vec3(2.5, 64.5, -2.5), true, UNCALLED);
		assertEquals(0, drops.complete(true));
	}
}
