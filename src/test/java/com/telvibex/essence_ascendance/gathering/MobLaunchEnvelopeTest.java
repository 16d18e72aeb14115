/*
 * Checks that MobLaunchEnvelope.limit keeps a force, scales it down or drops it so that the path
 * forecast by maximumDistance stays within a radius. It also checks that PreciseMobMotion hands
 * out precise updates for a launched mob only while it moves fast.
 */
package com.telvibex.essence_ascendance.gathering;

import static com.telvibex.essence_ascendance.gathering.MobLaunchEnvelope.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.OutputStream;
import java.io.PrintStream;

import net.minecraft.server.Main;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class MobLaunchEnvelopeTest {
	@Test
	void safeForceIsKept() {
		Vec3 force = new Vec3(0.1, 0, 0);
		// A small push whose path stays within 100 is returned as the same instance.
		assertSame(force, limit(Vec3.ZERO, Vec3.ZERO, force, 0.08, false, 100));
	}

	@Test
	void strongForceIsScaledToTheRadius() {
		Vec3 limited = limit(Vec3.ZERO, Vec3.ZERO, new Vec3(2, 0, 0), 0.08, false, 10);
		assertTrue(limited.x > 0 && limited.x < 2);
		// The scaled force's forecast reach lands just under the radius of 10, between 9.99 and
		// 10.
		double reach = maximumDistance(Vec3.ZERO, limited, 0.08, 0.91);
		assertTrue(reach <= 10 && reach > 9.99, "reach " + reach);
	}

	@Test
	void noForceWhenRadiusInvalidOrAlreadyLeaving() {
		Vec3 force = new Vec3(0.1, 0, 0);
		// With a current velocity of 5 already set, or with a radius of 0, limit returns zero
		// force.
		assertEquals(Vec3.ZERO, limit(Vec3.ZERO, new Vec3(5, 0, 0), force, 0.08, false, 10));
		assertEquals(Vec3.ZERO, limit(Vec3.ZERO, Vec3.ZERO, force, 0.08, false, 0));
	}

	@Test
	void dragDependsOnGravity() {
		Vec3 force = new Vec3(0.5, 0, 0);
		assertSame(force, limit(Vec3.ZERO, Vec3.ZERO, force, 0.08, false, 6));
		// The same 0.5 force is kept with the flag false but replaced with the flag true, so that
		// flag changes the forecast.
		assertNotSame(force, limit(Vec3.ZERO, Vec3.ZERO, force, 0.08, true, 6));
	}

	@Test
	void forecastPathCannotSinkBelowItsStart() {
		assertEquals(0, maximumDistance(Vec3.ZERO, new Vec3(0, -1, 0), 0.08, 0.91));
		// A downward velocity gives 0 from the origin and 5 from y=5, so the forecast never counts
		// the path falling below its start.
		assertEquals(5, maximumDistance(new Vec3(0, 5, 0), new Vec3(0, -1, 0), 0.08, 0.91));
	}
	@Test
	void aLaunchedMobGetsPreciseMotionUntilOneLastSlowerUpdate() throws Exception {
		Level level = Main.start(false, new PrintStream(OutputStream.nullOutputStream())).join("Launcher").level();
		Cat slow = new Cat(level);
		slow.setDeltaMovement(new Vec3(1, 0, 0));
		PreciseMobMotion.launched(slow);
		// A launch at speed 1 gets no precise update at all.
		assertNull(PreciseMobMotion.update(slow));
		Cat fast = new Cat(level);
		fast.setDeltaMovement(new Vec3(0, 5, 0));
		PreciseMobMotion.launched(fast);
		// At speed 5 the update carries the exact velocity. The first update after slowing to 1
		// still does, and the next one returns null.
		assertEquals(5.0, PreciseMobMotion.update(fast).velocity().y);
		fast.setDeltaMovement(new Vec3(0, 1, 0));
		assertEquals(1.0, PreciseMobMotion.update(fast).velocity().y);
		assertNull(PreciseMobMotion.update(fast));
	}
}
