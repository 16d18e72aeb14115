/*
 * Tests the geometry of weapon poses. It covers yaw unwrapping, the aim convention of the tip, the
 * sweep angle that turns the blade sideways, the blade volumes, the contact time of a translating
 * blade and the bound on how far any blade point moves between two poses. Pose takes a pivot, yaw,
 * pitch, reach and an optional sweep, and the shared stab pose has reach 2 along +z.
 */
package com.telvibex.essence_ascendance.equipment;

import static com.telvibex.essence_ascendance.equipment.WeaponActionGeometry.*;
import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class WeaponActionGeometryTest {
	private final Pose stab = new Pose(Vec3.ZERO, 0, 0, 2);

	/**
	 * Compares components with a tolerance of 1e-9, because the trigonometry never gives exact
	 * zeros.
	 */
	private static void assertVec(double x, double y, double z, Vec3 actual) {
		assertEquals(x, actual.x, 1e-9);
		assertEquals(y, actual.y, 1e-9);
		assertEquals(z, actual.z, 1e-9);
	}

	/**
	 * A cube 0.1 wide centred on the given point, used as a small target.
	 */
	private static AABB cube(double x, double y, double z) {
		return new AABB(x - 0.05, y - 0.05, z - 0.05, x + 0.05, y + 0.05, z + 0.05);
	}

	@Test
	void unwrapYawStaysWithinHalfATurn() {
		// The second angle is moved by whole turns to lie within half a turn of the first, so 170
		// to -170 becomes 190 and 10 to 370 becomes 10. An exact half-turn maps to -180.
		assertEquals(190, unwrapYaw(170, -170), 1e-9);
		assertEquals(-190, unwrapYaw(-170, 170), 1e-9);
		assertEquals(10, unwrapYaw(10, 370), 1e-9);
		assertEquals(-180, unwrapYaw(0, 180), 1e-9);
	}

	@Test
	void poseAimsLikeTheViewVector() {
		assertVec(0, 0, 2, stab.tip());
		// Yaw 90 points the tip along -x and pitch 90 points it straight down, matching the
		// view-vector convention.
		assertVec(-2, 0, 0, new Pose(Vec3.ZERO, 90, 0, 2).tip());
		assertVec(0, -2, 0, new Pose(Vec3.ZERO, 0, 90, 2).tip());
	}

	@Test
	void sweepTurnsTheBladeFromAimToTheSide() {
		assertVec(1, 0, 0, new Pose(Vec3.ZERO, 0, 0, 1, 90).forward());
		assertVec(0, 1, 0, new Pose(Vec3.ZERO, 0, 0, 1, 90).up());
	}

	@Test
	void bladeHitsOnlyNearTheTip() {
		// With reach 2 the blade covers only the part near the tip: a cube at 1.85 is hit and one
		// at 1.2 is missed, while radialBlade still reaches 0.5. Cubes past the tip or 0.25 to the
		// side are missed, unless the 0.1 margin widens the blade.
		assertTrue(stab.blade().intersects(cube(0, 0, 1.85), 0));
		assertFalse(stab.blade().intersects(cube(0, 0, 1.2), 0));
		assertTrue(stab.radialBlade().intersects(cube(0, 0, 0.5), 0));
		assertFalse(stab.blade().intersects(cube(0, 0, 2.1), 0));
		assertFalse(stab.blade().intersects(cube(0.25, 0, 1.85), 0));
		assertTrue(stab.blade().intersects(cube(0, 0, 2.1), 0.1));
	}

	@Test
	void firstTranslationGivesContactTime() {
		AABB target = new AABB(-0.05, -0.05, 3, 0.05, 0.05, 3.2);
		// The target starts at z 3 and the tip is at 2. Moving along +z with an allowance of 2,
		// contact comes after 1. Moving sideways, or with only 0.5 to travel, gives NaN. A target
		// the blade already overlaps gives 0.
		assertEquals(1, stab.blade().firstTranslation(target, new Vec3(0, 0, 1), 2, 0), 1e-9);
		assertTrue(Double.isNaN(stab.blade().firstTranslation(target, new Vec3(1, 0, 0), 2, 0)));
		assertTrue(Double.isNaN(stab.blade().firstTranslation(target, new Vec3(0, 0, 1), 0.5, 0)));
		assertEquals(0, stab.blade().firstTranslation(cube(0, 0, 1.85), new Vec3(0, 0, 1), 2, 0));
	}

	@Test
	void motionBoundAddsTranslationAndRotationTimesReach() {
		Pose after = new Pose(new Vec3(1, 0, 0), 90, 0, 2);
		// The pivot moves by 1 and the yaw turns a quarter turn, π/2. The rotation is multiplied
		// by the farthest blade extent, reach plus BLADE_LENGTH plus BLADE_WIDTH, and the
		// translation is added to that.
		assertEquals(1 + Math.PI / 2 * (2 + BLADE_LENGTH + BLADE_WIDTH), motionBound(stab, after), 1e-9);
	}
}
