/*
 * Tests MovementSessions, which turns per-tick Frames and event calls into MovementOutcome
 * records: Glide, Sprint, Surface, Momentum and AirborneHit. The records go to the out list, and
 * new session ids come from the counting supplier. beginGlide, boost, vault, rush and hit add
 * events between frames. The fields set the frame flags, and of selects outcomes of one type in
 * emission order.
 */
package com.telvibex.essence_ascendance.gameplay;

import static org.junit.jupiter.api.Assertions.*;

import com.telvibex.essence_ascendance.gameplay.MovementSessions.Frame;
import com.telvibex.essence_ascendance.gameplay.MovementSessions.Position;
import java.util.*;
import org.junit.jupiter.api.Test;

class MovementSessionsTest {
	private final List<MovementOutcome> out = new ArrayList<>();
	private int ids;
	/**
	 * ids increments on each call, so every new session gets a distinct id such as id0 or id1.
	 */
	private final MovementSessions sessions = new MovementSessions(UUID.randomUUID(), () -> "id" + ids++, out::add);
	private String dim = "overworld";
	private boolean wings, sprint, surface, supported;
	private double momentum = 5, spatialCut;

	private void step(long tick, double from, double to) {
		double d = Math.abs(to - from);
		// The path along x, at height 64, equals the distance moved. spatialCut lowers the second
		// reported path below that distance.
		sessions.sample(new Frame(dim, tick, new Position(from, 64, 0), new Position(to, 64, 0), true, d, d - spatialCut,
				10, true, true, supported, wings, sprint, momentum, 10, surface, true, true));
	}

	private <T> List<T> of(Class<T> type) {
		return out.stream().filter(type::isInstance).map(type::cast).toList();
	}

	@Test
	void glideReportsPathAndAtMostOneBoostPerTick() {
		wings = true;
		sessions.beginGlide("overworld", 0, new Position(0, 64, 0));
		step(1, 0, 5);
		// Two boosts on tick 1 count as one, the nether boost does not match the glide's
		// dimension, and the tick 2 boost counts. That gives Glide outcomes with 0, 1 and 2
		// boosts.
		sessions.boost("overworld", 1);
		sessions.boost("overworld", 1);
		sessions.boost("nether", 2);
		sessions.boost("overworld", 2);
		List<MovementOutcome.Glide> glides = of(MovementOutcome.Glide.class);
		assertEquals(List.of(0, 1, 2), glides.stream().map(MovementOutcome.Glide::boosts).toList());
		assertEquals(5, glides.getLast().spatialPath(), 1e-9);
	}

	@Test
	void sprintCreditsEachObstacleOncePerSession() {
		sprint = true;
		// Obstacle 7 twice and then 8 give two vaults. Obstacle 7 again after the first step is
		// still the same session, so the total stays 2.
		sessions.vault(7);
		sessions.vault(7);
		sessions.vault(8);
		step(1, 0, 1);
		sessions.vault(7);
		step(2, 1, 2);
		MovementOutcome.Sprint last = of(MovementOutcome.Sprint.class).getLast();
		assertEquals(2, last.vaults());
		assertEquals(2, last.horizontalPath(), 1e-9);
	}

	@Test
	void standstillEndsTheSprintSession() {
		sprint = true;
		step(1, 0, 1);
		// The zero-length step on tick 2 ends the sprint. The step on tick 3 opens a new session
		// with its own id and a path of 1.
		step(2, 1, 1);
		step(3, 1, 2);
		List<MovementOutcome.Sprint> sprints = of(MovementOutcome.Sprint.class);
		assertEquals(2, sprints.size());
		assertNotEquals(sprints.get(0).session(), sprints.get(1).session());
		assertEquals(1, sprints.get(1).horizontalPath(), 1e-9);
	}

	@Test
	void rushProtectsSprintUntilExpiry() {
		sprint = true;
		// rush(2) protects the sprint on tick 1 but no longer on tick 2.
		sessions.rush(2);
		step(1, 0, 1);
		step(2, 1, 2);
		assertEquals(List.of(true, false), of(MovementOutcome.Sprint.class).stream().map(MovementOutcome.Sprint::protectedByRush).toList());
	}

	@Test
	void surfaceTravelNeedsNoMomentum() {
		// Surface travel counts with zero momentum and emits no Sprint outcome.
		sprint = surface = true;
		momentum = 0;
		step(1, 0, 1);
		assertEquals(List.of(), of(MovementOutcome.Sprint.class));
		assertEquals(1, of(MovementOutcome.Surface.class).getFirst().horizontalPath(), 1e-9);
	}

	@Test
	void momentumIsReportedOnlyWhenMaximumFlips() {
		// Momentum is reported when it first reaches 10 and when it changes to 5, but not while it
		// stays at 10.
		momentum = 10;
		step(1, 0, 1);
		step(2, 1, 2);
		momentum = 5;
		step(3, 2, 3);
		assertEquals(List.of(10.0, 5.0), of(MovementOutcome.Momentum.class).stream().map(MovementOutcome.Momentum::amount).toList());
	}

	@Test
	void airborneHitIsReportedOncePerWindow() {
		wings = true;
		sessions.beginGlide("overworld", 0, new Position(0, 64, 0));
		// A second hit on the same tick is not reported again. After the new glide, the supported
		// frame means the hit on tick 2 no longer counts as airborne.
		sessions.hit("overworld", 0, "stab");
		sessions.hit("overworld", 0, "stab");
		assertEquals(1, of(MovementOutcome.AirborneHit.class).size());
		sessions.beginGlide("overworld", 1, new Position(0, 64, 0));
		supported = true;
		step(2, 0, 1);
		sessions.hit("overworld", 2, "stab");
		assertEquals(1, of(MovementOutcome.AirborneHit.class).size());
	}

	@Test
	void impossibleFrameResetsEverySession() {
		wings = true;
		sessions.beginGlide("overworld", 0, new Position(0, 64, 0));
		// A spatial path of 4.9 against a displacement of 5 cannot happen, so the frame emits
		// nothing and closes every session.
		spatialCut = 0.1;
		step(1, 0, 5);
		assertEquals(List.of(), out);
		assertFalse(sessions.active());
	}
}
