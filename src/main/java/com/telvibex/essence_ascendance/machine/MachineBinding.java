/*
 * Binds a placed machine to a membership pool and records who placed it, who may run it and who
 * receives its output, stored as a nested "machine_binding" compound. place and initialize bind to
 * the actor's pool, or keep the actor as a pending owner while no pool snapshot is available.
 * refresh later settles that pending owner and follows pool remaps, personal-to-shared joins and
 * dissolutions. The permission checks fetch the current snapshot from EssenceSavedData on every
 * call instead of caching it. Each rebind bumps revision and clears the operator, both recipients
 * and the pause flag.
 */
package com.telvibex.essence_ascendance.machine;

import com.telvibex.essence_ascendance.data.EssenceSavedData;
import com.telvibex.essence_ascendance.data.NbtVersionCompat;
import com.telvibex.essence_ascendance.data.ReservoirService;
import com.telvibex.essence_ascendance.team.MembershipSnapshot;
import com.telvibex.essence_ascendance.team.PoolCapability;
import com.telvibex.essence_ascendance.team.PoolId;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class MachineBinding {
	private UUID placer;
	private UUID personalOwner;
	private UUID pendingPlacementOwner;
	private PoolId pool;
	private UUID operator;
	private UUID recipient;
	private UUID automationRecipient;
	private boolean paused;
	private long revision;
	/**
	 * -1 means no roster revision is recorded; load accepts it only while the machine has no pool.
	 */
	private long ownershipRosterRevision = -1L;
	private boolean pickupClaimed;

	/**
	 * Returns true once per placement, because place resets the flag; save writes no key for it.
	 */
	boolean claimPickup() {
		if (pickupClaimed) {
			return false;
		}
		pickupClaimed = true;
		return true;
	}

	public long revision() {
		return revision;
	}

	public UUID placer() {
		return placer;
	}

	public UUID personalOwner() {
		return personalOwner;
	}

	public PoolId pool() {
		return pool;
	}

	public UUID operator() {
		return operator;
	}

	public void clearOperator() {
		operator = null;
	}

	public UUID recipient() {
		return recipient;
	}

	public UUID automationRecipient() {
		return automationRecipient;
	}

	public void workpieceRecipient(UUID target) {
		recipient = target;
	}

	/**
	 * The actor must pass allows with CONFIGURE, so an unbound machine or an actor from another
	 * pool is refused. A null target clears the automation recipient, and a non-null target must
	 * be a current member.
	 */
	public boolean configureAutomationRecipient(EssenceSavedData saved, UUID actor, UUID target) {
		MembershipSnapshot current = resolve(saved);
		if (!allows(saved, actor, MachineAction.CONFIGURE)
			|| current == null
			|| (target != null && !current.members().contains(target))) {
			return false;
		}
		// The increment is computed before any field is assigned, so an overflow throws
		// ArithmeticException and leaves the binding unchanged.
		long next = Math.incrementExact(revision);
		automationRecipient = target;
		revision = next;
		return true;
	}

	/**
	 * Invalid when no automation recipient is set, when the pool no longer resolves, or when the
	 * recipient has left the pool's members.
	 */
	public boolean automationRecipientValid(EssenceSavedData saved) {
		MembershipSnapshot current = resolve(saved);
		return automationRecipient != null
			&& current != null
			&& current.members().contains(automationRecipient);
	}

	public boolean paused() {
		return paused;
	}

	/**
	 * pool stays null while a placement is pending, so a pending machine passes this check and is
	 * placed again.
	 */
	public boolean initialize(EssenceSavedData saved, UUID actor) {
		return pool == null && place(saved, actor);
	}

	/**
	 * A solo snapshot for the actor makes the actor the personal owner. When there is no snapshot
	 * at all, the actor becomes the pending owner and pool stays null until refresh. Always
	 * returns true.
	 */
	public boolean place(EssenceSavedData saved, UUID actor) {
		MembershipSnapshot current = saved.resolvePool(actor).snapshot().orElse(null);
		revision = Math.incrementExact(revision);
		placer = actor;
		personalOwner = current != null && current.isSoloFor(actor) ? actor : null;
		pendingPlacementOwner = current == null ? actor : null;
		pool = current == null ? null : current.pool();
		// Records the roster point at placement, which refresh passes to machineJoin.
		ownershipRosterRevision = saved.reservoirs().rosterRevision();
		paused = false;
		operator = null;
		recipient = null;
		automationRecipient = null;
		pickupClaimed = false;
		return true;
	}

	public MembershipSnapshot resolve(EssenceSavedData saved) {
		return saved.resolveMachinePool(pool, personalOwner);
	}

	/**
	 * Denies every action to an unbound machine. The actor's own pool must equal the machine's
	 * pool, and the machine's snapshot must grant the capability. A pause blocks only SPEND and
	 * CONTRIBUTE here.
	 */
	public boolean allows(EssenceSavedData saved, UUID actor, MachineAction action) {
		if (pool == null) {
			return false;
		}
		MembershipSnapshot actorMembership = saved.resolvePool(actor).snapshot().orElse(null);
		MembershipSnapshot current = resolve(saved);
		return actorMembership != null
			&& pool.equals(actorMembership.pool())
			&& current != null
			&& current.allows(actor, action.capability)
			&& !((action == MachineAction.SPEND || action == MachineAction.CONTRIBUTE) && paused);
	}

	public boolean operational(EssenceSavedData saved) {
		return !paused && resolve(saved) != null;
	}

	/**
	 * Asks whether any member holds the capability, not one actor. Unlike allows, a pause blocks
	 * every action.
	 */
	public boolean canAct(EssenceSavedData saved, MachineAction action) {
		MembershipSnapshot current = resolve(saved);
		return !paused
			&& current != null
			&& current.members().stream().anyMatch(member -> current.allows(member, action.capability));
	}

	/**
	 * Picks the first member, in the snapshot's member order, that may SPEND; returns null when
	 * paused, unresolved or none qualifies.
	 */
	public UUID fundingActor(EssenceSavedData saved) {
		MembershipSnapshot current = resolve(saved);
		if (paused || current == null) {
			return null;
		}
		return current.members().stream()
			.filter(member -> current.allows(member, PoolCapability.SPEND))
			.findFirst()
			.orElse(null);
	}

	/**
	 * This machine must be able to contribute and the other machine to spend, so pausing either
	 * side fails the check.
	 */
	public boolean samePool(EssenceSavedData saved, MachineBinding other) {
		return pool != null
			&& pool.equals(other.pool)
			&& canAct(saved, MachineAction.CONTRIBUTE)
			&& other.canAct(saved, MachineAction.SPEND);
	}

	/**
	 * Returns true only if the binding changed, and then ownerChanged has already reset the run
	 * state. While a pending owner still has no snapshot, it returns false and leaves the binding
	 * pending.
	 */
	public boolean refresh(EssenceSavedData saved) {
		boolean changed = false;
		PoolId remapped = saved.remapFallbackPool(pool);
		if (!Objects.equals(pool, remapped)) {
			pool = remapped;
			changed = true;
		}
		if (pendingPlacementOwner != null) {
			MembershipSnapshot placement = saved.resolvePool(pendingPlacementOwner).snapshot().orElse(null);
			if (placement == null) {
				return false;
			}
			pool = placement.pool();
			personalOwner = placement.isSoloFor(pendingPlacementOwner) ? pendingPlacementOwner : null;
			pendingPlacementOwner = null;
			ownershipRosterRevision = saved.reservoirs().rosterRevision();
			changed = true;
		}
		// Pools under another membership authority skip the join and dissolution walk.
		if (pool == null || pool.authority() != saved.membershipAuthority()) {
			if (changed) {
				ownerChanged();
			}
			return changed;
		}
		// Follows a chain of hops until none applies: a personal machine moves into a pool it
		// joined after ownershipRosterRevision, and a dissolved shared pool passes to its
		// dissolution recipient's personal pool, which may then join again.
		for (;;) {
			if (personalOwner != null) {
				MembershipSnapshot current = saved.resolvePool(personalOwner).snapshot().orElse(null);
				if (current == null) {
					break;
				}
				ReservoirService.MachineJoin join = saved.reservoirs().machineJoin(
					personalOwner,
					ownershipRosterRevision
				);
				if (join != null) {
					pool = join.pool();
					personalOwner = null;
					ownershipRosterRevision = join.revision();
					changed = true;
					continue;
				}
			} else if (saved.reservoirs().isDissolved(pool)) {
				UUID successor = saved.reservoirs().dissolutionRecipient(pool);
				if (successor != null) {
					long dissolvedAt = saved.reservoirs().dissolutionRevision(pool);
					personalOwner = successor;
					pool = saved.personalPool(successor).pool();
					// For example, a stored revision of 4 and a dissolution at 10 give 9, while a
					// stored 12 stays 12.
					ownershipRosterRevision = Math.max(ownershipRosterRevision, dissolvedAt - 1L);
					changed = true;
					continue;
				}
			}
			break;
		}
		// Regaining a resolvable pool lifts the pause, and it counts as a change, so ownerChanged
		// also clears the operator and recipients.
		if (paused && resolve(saved) != null) {
			paused = false;
			changed = true;
		}
		if (!changed) {
			return false;
		}
		ownerChanged();
		return true;
	}

	/**
	 * Stops an operator or recipient chosen under the previous owner from carrying over to the new
	 * one.
	 */
	private void ownerChanged() {
		revision = Math.incrementExact(revision);
		paused = false;
		operator = null;
		recipient = null;
		automationRecipient = null;
	}

	/**
	 * Rebinds like place but keeps an existing placer, drops any pending placement and leaves the
	 * pickup claim untouched.
	 */
	void recover(EssenceSavedData saved, UUID owner) {
		MembershipSnapshot current = saved.resolvePool(owner).requireReady();
		revision = Math.incrementExact(revision);
		pool = current.pool();
		personalOwner = current.isSoloFor(owner) ? owner : null;
		pendingPlacementOwner = null;
		ownershipRosterRevision = saved.reservoirs().rosterRevision();
		paused = false;
		operator = null;
		recipient = null;
		automationRecipient = null;
		if (placer == null) {
			placer = owner;
		}
	}

	public boolean start(EssenceSavedData saved, UUID actor, UUID equipmentRecipient) {
		return start(saved, actor, equipmentRecipient, null);
	}

	/**
	 * The actor needs both CONFIGURE and SPEND in the machine's snapshot. The actor's own pool is
	 * not compared here, unlike in allows. A bound recipient skips the membership check and
	 * replaces equipmentRecipient. revision is not bumped.
	 */
	public boolean start(EssenceSavedData saved, UUID actor, UUID equipmentRecipient, UUID boundRecipient) {
		MembershipSnapshot current = resolve(saved);
		if (current == null
			|| !current.allows(actor, PoolCapability.CONFIGURE)
			|| !current.allows(actor, PoolCapability.SPEND)) {
			return false;
		}
		if (boundRecipient == null && equipmentRecipient != null && !current.members().contains(equipmentRecipient)) {
			return false;
		}
		paused = false;
		operator = actor;
		recipient = boundRecipient == null ? equipmentRecipient : boundRecipient;
		return true;
	}

	/**
	 * Rechecks through allows with SPEND, so a pause or the operator leaving the pool makes the
	 * operator invalid.
	 */
	public boolean operatorValid(EssenceSavedData saved) {
		return operator != null && allows(saved, operator, MachineAction.SPEND);
	}

	public boolean recipientValid(EssenceSavedData saved) {
		MembershipSnapshot current = resolve(saved);
		return recipient != null && current != null && current.members().contains(recipient);
	}

	/**
	 * Null fields are left out, and load reads a missing key as null. Both revisions and paused
	 * are always written.
	 */
	public void save(CompoundTag root) {
		CompoundTag tag = new CompoundTag();
		if (pool != null) {
			tag.put("pool", pool.save());
		}
		if (placer != null) {
			NbtVersionCompat.putUUID(tag, "placer", placer);
		}
		if (personalOwner != null) {
			NbtVersionCompat.putUUID(tag, "personal_owner", personalOwner);
		}
		if (pendingPlacementOwner != null) {
			NbtVersionCompat.putUUID(tag, "pending_placement_owner", pendingPlacementOwner);
		}
		if (operator != null) {
			NbtVersionCompat.putUUID(tag, "operator", operator);
		}
		if (recipient != null) {
			NbtVersionCompat.putUUID(tag, "recipient", recipient);
		}
		if (automationRecipient != null) {
			NbtVersionCompat.putUUID(tag, "automation_recipient", automationRecipient);
		}
		tag.putLong("ownership_roster_revision", ownershipRosterRevision);
		tag.putLong("revision", revision);
		tag.putBoolean("paused", paused);
		root.put("machine_binding", tag);
	}

	public void save(ValueOutput output) {
		CompoundTag root = new CompoundTag();
		save(root);
		// Only the inner compound is stored, and load(ValueInput) wraps it back under the same
		// key.
		output.store("machine_binding", CompoundTag.CODEC, NbtVersionCompat.getCompound(root, "machine_binding"));
	}

	public void load(ValueInput input) {
		CompoundTag root = new CompoundTag();
		input.read("machine_binding", CompoundTag.CODEC).ifPresent(tag -> root.put("machine_binding", tag));
		load(root);
	}

	/**
	 * In these checks, 10 and 4 are the NBT type ids for a compound and a long.
	 */
	public void load(CompoundTag root) {
		CompoundTag tag = NbtVersionCompat.getCompound(root, "machine_binding");
		pool = NbtVersionCompat.contains(tag, "pool", 10)
			? PoolId.load(NbtVersionCompat.getCompound(tag, "pool"))
			: null;
		placer = NbtVersionCompat.hasUUID(tag, "placer")
			? NbtVersionCompat.getUUID(tag, "placer")
			: null;
		personalOwner = NbtVersionCompat.hasUUID(tag, "personal_owner")
			? NbtVersionCompat.getUUID(tag, "personal_owner")
			: null;
		pendingPlacementOwner = NbtVersionCompat.hasUUID(tag, "pending_placement_owner")
			? NbtVersionCompat.getUUID(tag, "pending_placement_owner")
			: null;
		operator = NbtVersionCompat.hasUUID(tag, "operator")
			? NbtVersionCompat.getUUID(tag, "operator")
			: null;
		recipient = NbtVersionCompat.hasUUID(tag, "recipient")
			? NbtVersionCompat.getUUID(tag, "recipient")
			: null;
		automationRecipient = NbtVersionCompat.hasUUID(tag, "automation_recipient")
			? NbtVersionCompat.getUUID(tag, "automation_recipient")
			: null;
		// A stored binding must carry its roster revision, while an absent binding loads as
		// unbound with -1.
		if (root.contains("machine_binding")
			&& !NbtVersionCompat.contains(tag, "ownership_roster_revision", 4)) {
			throw new IllegalStateException("Missing machine ownership revision");
		}
		ownershipRosterRevision = root.contains("machine_binding")
			? NbtVersionCompat.getLong(tag, "ownership_roster_revision")
			: -1L;
		paused = NbtVersionCompat.getBoolean(tag, "paused");
		revision = NbtVersionCompat.getLong(tag, "revision");
		// A bound machine needs revision of at least 1, since place bumps it from 0, and a roster
		// revision of at least 0.
		if (ownershipRosterRevision < -1L
			|| revision < 0L
			|| (pool != null && (revision < 1L || ownershipRosterRevision < 0L))) {
			throw new IllegalStateException("Invalid machine binding revision");
		}
		// A pending placement has no pool and no personal owner, and its pending owner must equal
		// the placer, the state place leaves when there is no snapshot.
		if (pendingPlacementOwner != null
			&& (pool != null || personalOwner != null || !pendingPlacementOwner.equals(placer))) {
			throw new IllegalStateException("Invalid pending machine placement");
		}
		// The two == and != comparisons evaluate left to right, so a personal owner must exist
		// exactly when the pool kind is SOLO.
		if (pool != null && (placer == null || pool.kind() == PoolId.Kind.SOLO != (personalOwner != null))) {
			throw new IllegalStateException("Invalid machine binding");
		}
	}
}
