/*
 * Tests how a weapon pose is traced against obstacles. WeaponActionCollision.trace walks from a
 * start pose to an end pose, asking a supplier for candidate obstacles given the pose and motion,
 * and returns the first contact together with the knots of the path. mergeTerrain fuses touching
 * terrain boxes. WeaponActionFastCollision.stab runs the same kind of trace against a real world.
 * Both poses share a pivot at the block centre, aimed along +z, with reach 1 at rest and 6 when
 * extended.
 */
package com.telvibex.essence_ascendance.equipment;

import static org.junit.jupiter.api.Assertions.*;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class WeaponActionCollisionTest {
	private static final Vec3 PIVOT = new Vec3(0.5, 64.5, 0.5);
	private static final WeaponActionGeometry.Pose REST = new WeaponActionGeometry.Pose(PIVOT, 0, 0, 1);
	private static final WeaponActionGeometry.Pose OUT = new WeaponActionGeometry.Pose(PIVOT, 0, 0, 6);

	/**
	 * A one-block box covering x 0..1, y 64..65 and z from the given value to one more, marked as
	 * a BLOCK candidate.
	 */
	private static WeaponActionCollision.Candidate block(double z) {
		return new WeaponActionCollision.Candidate(new AABB(0, 64, z, 1, 65, z + 1), WeaponActionCollision.Kind.BLOCK, null, true);
	}

	@Test
	void stabStopsAtTheNearestBlockFace() {
		// The blocks are listed farthest first, yet the trace stops at the face at z 3. From the
		// pivot at z 0.5 that face is 2.5 away, so the tip ends at or before 2.5. A blocked trace
		// has three knots, and a free trace has only the knots at fractions 0 and 1.
		WeaponActionCollision.Trace hit = WeaponActionCollision.trace(REST, OUT, (pose, motion) -> List.of(block(5), block(3)));
		assertEquals(WeaponActionCollision.Kind.BLOCK, hit.contact().obstacle().kind());
		assertEquals(3, hit.contact().obstacle().bounds().minZ);
		assertTrue(hit.contact().pose().tipDistance() <= 2.5 + 1e-6, "tip pulled back before the face");
		assertEquals(3, hit.knots().size());
		WeaponActionCollision.Trace free = WeaponActionCollision.trace(REST, OUT, (pose, motion) -> List.of());
		assertNull(free.contact());
		assertEquals(List.of(0.0, 1.0), free.knots().stream().map(WeaponActionGeometry.Knot::fraction).toList());
	}

	@Test
	void adjacentTerrainMergesAndEntitiesStayLast() {
		var entity = new WeaponActionCollision.Candidate(new AABB(0, 0, 0, 1, 1, 1), WeaponActionCollision.Kind.ENTITY, null, false);
		// The entity comes first in the input but last in the output. The blocks at z 3 and z 4
		// touch and become one box spanning z 3 to 5.
		List<WeaponActionCollision.Candidate> merged = WeaponActionCollision.mergeTerrain(List.of(entity, block(3), block(4)));
		assertEquals(2, merged.size());
		assertEquals(new AABB(0, 64, 3, 1, 65, 5), merged.get(0).bounds());
		assertSame(entity, merged.get(1));
	}

	@Test
	void fastStabInTheWorldMeetsAPlacedBlock() {
		MinecraftServer server = new MinecraftServer();
		ServerPlayer player = new ServerPlayer(server, server.overworld(), "Glaive", PermissionSet.NO_PERMISSIONS,
				new PrintStream(OutputStream.nullOutputStream()));
		// An empty world gives no contact. With a block at z 3, the tip stops at 2.5 minus half
		// the blade width minus one PIXEL, so the blade's side stays clear of the face.
		assertNull(WeaponActionFastCollision.stab(REST, OUT, player).contact());
		server.overworld().setBlock(new BlockPos(0, 64, 3), new Block(BlockBehaviour.Properties.of()).defaultBlockState(), 3);
		WeaponActionCollision.Contact contact = WeaponActionFastCollision.stab(REST, OUT, player).contact();
		assertEquals(WeaponActionCollision.Kind.BLOCK, contact.obstacle().kind());
		assertEquals(2.5 - WeaponActionGeometry.BLADE_WIDTH / 2 - WeaponActionGeometry.PIXEL, contact.pose().tipDistance(), 1e-6);
	}
}
