package com.telvibex.essence_ascendance.equipment;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Geometry of a glaive held in the main hand: shoulder, grip position and the shaft's
 * yaw, pitch and roll.
 */
public final class GlaiveGrip {
	/**
	 * Scales the shoulder, palm and arm offsets below, all written in sixteenths of a block.
	 */
	public static final double MODEL_SCALE = 0.9375;
	/** Angle in degrees between the shaft and the hand's forward axis. */
	public static final double ATTACK_TILT = 45.0;
	/** Shoulder height below the eye at scale 1. */
	private static final double SHOULDER_BELOW_EYE = 0.3300000000000003;

	private GlaiveGrip() {}

	/** A pose at the eye with the given attitude. */
	public static WeaponActionGeometry.Pose frame(Vec3 eye, double yaw, double pitch) {
		return new WeaponActionGeometry.Pose(eye, yaw, pitch, WeaponActionGeometry.REST_TIP);
	}

	/**
	 * Mirrors lateral offsets: +1 for a right main arm, -1 for a left one.
	 */
	public static int sign(HumanoidArm arm) { return arm == HumanoidArm.RIGHT ? 1 : -1; }

	public static Vec3 origin(WeaponActionGeometry.Pose view, HumanoidArm main) {
		return origin(view, view.yaw(), main, 1.0);
	}

	/**
	 * Body yaw is interpolated with rotLerp between the last and current tick so the shoulder does
	 * not jitter between frames.
	 */
	public static Vec3 origin(Player player, float partial, WeaponActionGeometry.Pose view) {
		double body = Mth.rotLerp(partial, player.yBodyRotO, player.yBodyRot);
		return origin(view, body, player.getMainArm(), player.getScale());
	}

	private static Vec3 origin(WeaponActionGeometry.Pose view, double bodyYaw, HumanoidArm main, double scale) {
		return rigidAim(view, bodyYaw, main, scale, null, WeaponActionGeometry.REST_TIP, null).pivot();
	}

	/**
	 * The rest pose sits at the rigid-arm grip with the shaft pitched 30 degrees above the view.
	 */
	public static WeaponActionGeometry.Pose rest(WeaponActionGeometry.Pose view, HumanoidArm main) {
		return new WeaponActionGeometry.Pose(origin(view, main), view.yaw(), view.pitch() - 30.0,
				WeaponActionGeometry.REST_TIP);
	}

	public static WeaponActionGeometry.Pose rest(Player player, float partial, WeaponActionGeometry.Pose view) {
		return new WeaponActionGeometry.Pose(origin(player, partial, view), view.yaw(), view.pitch() - 30.0,
				WeaponActionGeometry.REST_TIP);
	}

	/** Aims the held weapon at the target, taking the view yaw as body yaw. */
	public static WeaponActionGeometry.Pose aim(WeaponActionGeometry.Pose view, HumanoidArm main, Vec3 target,
			double distance, WeaponActionGeometry.Pose previous) {
		return rigidAim(view, view.yaw(), main, 1.0, target, distance, previous);
	}

	/**
	 * Solves the grip and shaft attitude for a rigid arm swinging from the shoulder. The shaft
	 * keeps a fixed {@link #ATTACK_TILT} angle to the arm; without a target the arm points along
	 * the view.
	 */
	public static WeaponActionGeometry.Pose rigidAim(WeaponActionGeometry.Pose view, double bodyYaw,
			HumanoidArm main, double scale, Vec3 target, double distance, WeaponActionGeometry.Pose previous) {
		// The shoulder is laid out in the body-yaw frame at zero pitch, so looking up or down
		// never moves it: 5/16 of a block sideways (about 0.293 at scale 1) and SHOULDER_BELOW_EYE
		// down.
		Vec3 shoulder = view.pivot()
				.add(frame(view.pivot(), bodyYaw, 0.0).right().scale(-sign(main) * (5.0 / 16.0) * MODEL_SCALE * scale))
				.add(0.0, -SHOULDER_BELOW_EYE * scale, 0.0);
		double angle = Math.toRadians(ATTACK_TILT);
		Vec3 shaft = new Vec3(0.0, Math.sin(angle), -Math.cos(angle));
		Vec3 palm = new Vec3(-sign(main) / 16.0, 0.5, 0.0).scale(MODEL_SCALE * scale);
		Vec3 localDirection;
		Vec3 worldDirection;
		if (target == null) {
			localDirection = shaft;
			worldDirection = view.forward();
		} else {
			Vec3 delta = target.subtract(shoulder);
			// The arm length is chosen so that palm plus reach along the shaft is as far from the
			// shoulder as the target is: |palm + shaft*reach|^2 = |delta|^2. Solving gives reach =
			// -along + sqrt(|delta|^2 - perpendicular). The inner max keeps the root real for
			// targets closer than the palm, and the outer max stops the shaft reaching backwards.
			double along = palm.dot(shaft);
			double perpendicular = palm.lengthSqr() - along * along;
			double reach = Math.max(0.0, -along + Math.sqrt(Math.max(0.0, delta.lengthSqr() - perpendicular)));
			localDirection = palm.add(shaft.scale(reach)).normalize();
			// A target sitting on the shoulder has no direction, so the view's forward axis is
			// used instead.
			worldDirection = delta.lengthSqr() < 1e-12 ? view.forward() : delta.normalize();
		}
		// Gram-Schmidt builds matching orthonormal bases, one local and one world, so the local
		// model can be mapped onto the aim direction.
		Vec3 localRight = new Vec3(1.0, 0.0, 0.0).subtract(localDirection.scale(localDirection.x)).normalize();
		Vec3 worldRight = view.right().subtract(worldDirection.scale(view.right().dot(worldDirection))).normalize();
		// When the view's right axis is nearly parallel to the aim, removing that component leaves
		// close to nothing, so the right axis is rebuilt from the view's up axis.
		if (worldRight.lengthSqr() < 0.5) worldRight = view.up().cross(worldDirection).normalize();
		Vec3 localUp = localDirection.cross(localRight);
		Vec3 worldUp = worldDirection.cross(worldRight);
		Vec3 grip = shoulder.add(rotate(palm, localRight, localUp, localDirection, worldRight, worldUp,
				worldDirection));
		Vec3 forward = rotate(shaft, localRight, localUp, localDirection, worldRight, worldUp, worldDirection);
		Vec3 right = rotate(new Vec3(1.0, 0.0, 0.0), localRight, localUp, localDirection, worldRight,
				worldUp, worldDirection);
		WeaponActionGeometry.Pose aimed = aim(view, grip, grip.add(forward), distance, previous);
		WeaponActionGeometry.Pose basis = new WeaponActionGeometry.Pose(grip, aimed.yaw(), aimed.pitch(), distance);
		// Roll is the angle of the rotated model's right axis inside the plane spanned by the
		// aimed pose's right and up axes.
		double roll = Math.toDegrees(Math.atan2(right.dot(basis.up()), right.dot(basis.right())));
		return new WeaponActionGeometry.Pose(grip, aimed.yaw(), aimed.pitch(), distance, 0.0,
				WeaponActionGeometry.unwrapYaw(previous == null ? 0.0 : previous.roll(), roll));
	}

	/**
	 * Expresses value in the x/y/z basis, then rebuilds it in the a/b/c basis; both bases must be
	 * orthonormal.
	 */
	private static Vec3 rotate(Vec3 value, Vec3 x, Vec3 y, Vec3 z, Vec3 a, Vec3 b, Vec3 c) {
		return a.scale(value.dot(x)).add(b.scale(value.dot(y))).add(c.scale(value.dot(z)));
	}

	public static Vec3 shoulder(WeaponActionGeometry.Pose weapon, HumanoidArm main, double scale) {
		return weapon.pivot().subtract(armOffset(weapon, main, scale));
	}

	/** Offset from the shoulder to the grip, in the weapon pose's frame. */
	private static Vec3 armOffset(WeaponActionGeometry.Pose weapon, HumanoidArm main, double scale) {
		double angle = Math.toRadians(ATTACK_TILT);
		return weapon.right().scale(-sign(main) / 16.0)
				.add(weapon.up().scale(-0.5 * Math.cos(angle)))
				.add(weapon.forward().scale(0.5 * Math.sin(angle)))
				.scale(MODEL_SCALE * scale);
	}

	/** Sweeps the pose by the given angle while keeping the shoulder fixed, so the grip moves with it. */
	public static WeaponActionGeometry.Pose sweep(WeaponActionGeometry.Pose aim, double angle,
			HumanoidArm main, double scale) {
		// The shoulder must be taken from the unswept pose before turning; deriving it afterwards
		// would let the grip drift during the sweep.
		Vec3 shoulder = shoulder(aim, main, scale);
		WeaponActionGeometry.Pose turned = aim.withSweep(angle);
		return new WeaponActionGeometry.Pose(shoulder.add(armOffset(turned, main, scale)),
				turned.yaw(), turned.pitch(), turned.tipDistance(), turned.sweepDegrees(), turned.roll());
	}

	/**
	 * A pose at the origin pointing at the target (or along the view without one), with roll taken
	 * from the view's right axis. Yaw and roll are unwrapped against the previous pose.
	 */
	public static WeaponActionGeometry.Pose aim(WeaponActionGeometry.Pose view, Vec3 origin, Vec3 target,
			double distance, WeaponActionGeometry.Pose previous) {
		Vec3 forward = target == null ? view.forward() : target.subtract(origin).normalize();
		// NaN from normalizing a zero vector fails this check too, so an origin placed on the
		// target falls back to the view's forward axis.
		if (forward.lengthSqr() < 0.5) forward = view.forward();
		double yaw = Math.toDegrees(Math.atan2(-forward.x, forward.z));
		double pitch = Math.toDegrees(Math.asin(Math.clamp(-forward.y, -1.0, 1.0)));
		WeaponActionGeometry.Pose basis = new WeaponActionGeometry.Pose(origin, yaw, pitch, distance);
		Vec3 right = view.right().subtract(forward.scale(view.right().dot(forward))).normalize();
		if (right.lengthSqr() < 0.5) right = view.up().cross(forward).normalize();
		double roll = Math.toDegrees(Math.atan2(right.dot(basis.up()), right.dot(basis.right())));
		return new WeaponActionGeometry.Pose(origin,
				WeaponActionGeometry.unwrapYaw(previous == null ? view.yaw() : previous.yaw(), yaw), pitch, distance,
				0.0, WeaponActionGeometry.unwrapYaw(previous == null ? 0.0 : previous.roll(), roll));
	}

	/** Re-aims a solved pose from the given hand position toward its tip. */
	public static WeaponActionGeometry.Pose atHand(WeaponActionGeometry.Pose solved, Vec3 hand) {
		// A hand already at the pivot changes nothing, and returning early avoids aiming along a
		// degenerate vector.
		if (solved.pivot().distanceToSqr(hand) < 1e-12) return solved;
		Vec3 front = solved.tip();
		return aim(solved, hand, front, hand.distanceTo(front), null);
	}
}
