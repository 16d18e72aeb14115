/*
 * Keeps each team pool's essence reservoir as fixed-point units spread evenly across the members'
 * player records, and settles roster changes from a membership provider. A transaction (credit,
 * debit, channel, equalize or administer) resolves the actor's pool and computes new totals from
 * the cached View. It then plans per-member shares with a rotating remainder cursor and runs a
 * caller Mutation; shares are committed and the revision bumped only after that. Reconcile and
 * native fallback replace the roster maps wholesale, record dissolved pools and member joins, and
 * rebuild or clear the views. Public entry points must run on the constructing thread and cannot
 * be reentered from inside a Mutation.
 */
package com.telvibex.essence_ascendance.data;

import com.telvibex.essence_ascendance.balance.engine.ProviderReadiness;
import com.telvibex.essence_ascendance.essence.EssenceDefinition;
import com.telvibex.essence_ascendance.essence.EssenceRegistry;
import com.telvibex.essence_ascendance.essence.EssenceTypes;
import com.telvibex.essence_ascendance.team.MembershipAuthority;
import com.telvibex.essence_ascendance.team.MembershipPolicy;
import com.telvibex.essence_ascendance.team.MembershipResolution;
import com.telvibex.essence_ascendance.team.MembershipSnapshot;
import com.telvibex.essence_ascendance.team.NativeMembershipService;
import com.telvibex.essence_ascendance.team.PoolCapability;
import com.telvibex.essence_ascendance.team.PoolId;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.UnaryOperator;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;

/** Server-thread-owned aggregate reservoir with exact unit transactions. */
public final class ReservoirService {
	/**
	 * Units per whole essence: whole(type) divides by it and wholeUnits multiplies by it, so 3
	 * whole essence is 3,000,000 units.
	 */
	public static final BigInteger SCALE = BigInteger.valueOf(1000000L);
	/**
	 * Largest per-member share whose whole part still fits in a long: dividing it by SCALE gives
	 * exactly Long.MAX_VALUE, and the added SCALE - 1 covers the fractional units of that last
	 * whole.
	 */
	private static final BigInteger MAX_SHARE = BigInteger.valueOf(Long.MAX_VALUE).multiply(SCALE)
			.add(SCALE.subtract(BigInteger.ONE));

	private final EssenceSavedData saved;
	/**
	 * Captured at construction; checkThread rejects calls from any other thread.
	 */
	private final Thread thread = Thread.currentThread();
	/**
	 * Pool id to settled snapshot; reassigned wholesale by reconcile and fallbackToNative rather
	 * than edited in place.
	 */
	private Map<PoolId, MembershipSnapshot> teams = new HashMap<>();
	/**
	 * Member UUID to the one snapshot listing them; built alongside teams, where a member
	 * appearing in two pools throws.
	 */
	private Map<UUID, MembershipSnapshot> memberIndex = new HashMap<>();
	/**
	 * Per pool and essence type, the member index where the next remainder unit starts;
	 * Plan.equalize reads it and Plan.commit stores the advanced value.
	 */
	private final Map<PoolId, Map<Identifier, Integer>> cursors = new HashMap<>();
	/**
	 * Cached View per pool, filled lazily by read and replaced after a change so readers see the
	 * new totals and revision.
	 */
	private final Map<PoolId, View> views = new HashMap<>();
	/**
	 * Pools that dropped out of a roster under the same authority, with their recovery recipient
	 * if the snapshot had one; an entry is removed again when the pool reappears.
	 */
	private final Map<PoolId, Optional<UUID>> dissolved = new HashMap<>();
	public record MachineJoin(long revision, PoolId pool) {}
	/**
	 * Per member, joins in the order they were recorded; load rejects histories whose revisions do
	 * not strictly rise, so findFirst in machineJoin yields the earliest match.
	 */
	private final Map<UUID, List<MachineJoin>> machineJoins = new HashMap<>();
	/**
	 * Roster revision at which each dissolved pool disappeared; written and removed together with
	 * dissolved.
	 */
	private final Map<PoolId, Long> dissolutionRevisions = new HashMap<>();
	/**
	 * Source revision of the last accepted roster; reconcile ignores lower revisions and demands
	 * an identical roster at the same one.
	 */
	private long rosterRevision;
	/**
	 * Bumped once per committed change to shares, available amounts, roster or authority, and
	 * stamped into each View built afterwards.
	 */
	private long revision;
	/**
	 * True only while a Mutation runs, so any callback into this service fails in checkThread
	 * instead of seeing half-committed state.
	 */
	private boolean inTransaction;

	/** Returns the first recorded join after the given revision under the current membership authority. */
	public MachineJoin machineJoin(UUID owner, long afterRevision) {
		checkThread();
		return machineJoins.getOrDefault(owner, List.of()).stream()
				.filter(join -> join.revision() > afterRevision
						&& join.pool().authority() == this.saved.membershipAuthority())
				.findFirst()
				.orElse(null);
	}

	/** Returns the roster revision at which this binding was dissolved, or zero if none is recorded. */
	public long dissolutionRevision(PoolId pool) {
		checkThread();
		return this.dissolutionRevisions.getOrDefault(pool, 0L);
	}
	/**
	 * Starts available; pause, reconcile and load replace it.
	 */
	private ProviderReadiness readiness = new ProviderReadiness(ProviderReadiness.Status.AVAILABLE,
			"stage-2", "Saved native membership ready");

	ReservoirService(EssenceSavedData saved) {
		this.saved = saved;
	}

	/**
	 * Every public read and transaction calls this first, so both the thread rule and the reentry
	 * rule apply to all of them.
	 */
	void checkThread() {
		if (Thread.currentThread() != this.thread) {
			throw new IllegalStateException("Reservoir requires the server thread");
		}
		if (this.inTransaction) {
			throw new IllegalStateException("Reentrant reservoir transaction");
		}
	}

	/** Reports an unavailable provider team without altering the last settled reservoir. */
	MembershipResolution teamResolution(UUID member) {
		checkThread();
		if (!MembershipAuthority.ready(this.readiness)) {
			return new MembershipResolution(this.readiness, Optional.empty());
		}
		MembershipSnapshot team = this.memberIndex.get(member);
		return team == null ? null : new MembershipResolution(this.readiness, Optional.of(team));
	}

	public long revision() {
		checkThread();
		return this.revision;
	}

	/** Returns the source revision of the last settled roster. */
	public long rosterRevision() {
		checkThread();
		return this.rosterRevision;
	}

	/** Returns the settled external roster; callers must not treat it as list-order priority. */
	public Collection<MembershipSnapshot> settledTeams() {
		checkThread();
		return List.copyOf(this.teams.values());
	}

	/** Returns the settled external roster containing the supplied member. */
	public MembershipSnapshot settledTeam(UUID member) {
		checkThread();
		return this.memberIndex.get(member);
	}

	/** Returns an exact settled pool by its identity, if present. */
	public MembershipSnapshot settledPool(PoolId id) {
		checkThread();
		return this.teams.get(id);
	}

	/** Returns whether this exact binding has already been dissolved. */
	public boolean isDissolved(PoolId id) {
		checkThread();
		return this.dissolved.containsKey(id);
	}

	/** Returns the machine holder recorded as the dissolution recovery recipient. */
	public UUID dissolutionRecipient(PoolId id) {
		checkThread();
		return this.dissolved.getOrDefault(id, Optional.empty()).orElse(null);
	}

	/** Exposes the current provider availability. */
	public ProviderReadiness readiness() {
		checkThread();
		return this.readiness;
	}

	/** Retains the last settled external reservoirs while the provider is unavailable. */
	public void pause(ProviderReadiness reason) {
		checkThread();
		// A ready status is rejected, so pause can only move to an unready state; teams, views and
		// player units are left as they are.
		if (MembershipAuthority.ready(reason)) throw new IllegalArgumentException("Pause needs unresolved evidence");
		this.readiness = Objects.requireNonNull(reason);
	}

	public record View(PoolId pool, long membershipRevision, long reservoirRevision,
			Map<Identifier, BigInteger> units) {
		public View {
			// Copies units so a View stays fixed after the map it was built from changes;
			// Map.copyOf also rejects null keys or values.
			units = Map.copyOf(units);
		}

		public BigInteger units(Identifier type) {
			// Types absent from the map read as zero.
			return this.units.getOrDefault(type, BigInteger.ZERO);
		}

		public BigInteger whole(Identifier type) {
			// Truncates fractional units, so 2,999,999 units is 2 whole.
			return units(type).divide(ReservoirService.SCALE);
		}
	}

	/** Supplies machine mutations that commit or roll back atomically with reservoir shares. */
	public interface Mutation {
		/**
		 * Returning false aborts the transaction; rollback then runs, as it also does when apply
		 * throws, and no reservoir state is written.
		 */
		boolean apply();

		void rollback();
	}

	public View read(UUID member) {
		checkThread();
		MembershipSnapshot pool = this.saved.resolvePool(member).requireReady();
		// The first read of a pool builds and caches its View; later reads return that cache until
		// a transaction or reconcile replaces it.
		return this.views.computeIfAbsent(pool.pool(), ignored -> view(pool));
	}

	private View view(MembershipSnapshot pool) {
		return new View(pool.pool(), pool.membershipRevision(), this.revision, aggregate(pool.members()));
	}

	private Map<Identifier, BigInteger> aggregate(List<UUID> members) {
		// Sums each member's units per type in EssenceTypes.ORDERED order, so every ordered type
		// gets an entry, zero when no member has a record. Example: members holding 4 and 6 units
		// of one type give 10.
		Map<Identifier, BigInteger> total = new LinkedHashMap<>();
		for (EssenceDefinition type : EssenceTypes.ORDERED) {
			BigInteger value = BigInteger.ZERO;
			for (UUID member : members) {
				PlayerEssenceData record = this.saved.existingPlayerData(member);
				if (record != null) {
					value = value.add(record.reservoirUnits(type.id()));
				}
			}
			total.put(type.id(), value);
		}
		return total;
	}

	/** Applies no machine mutation while sharing the reservoir's transaction. */
	public static final Mutation NONE = new Mutation() {
		@Override
		public boolean apply() {
			return true;
		}

		@Override
		public void rollback() {
		}
	};

	/** Credits non-negative units to the actor's pool. */
	public boolean credit(UUID actor, Map<Identifier, BigInteger> units, Mutation mutation) {
		// Rejects negative amounts and unknown types before any state is read; the amounts are
		// then added to the pool's totals.
		validateAmounts(units);
		return transact(actor, units, null, Map.of(), mutation, false);
	}

	public boolean debit(UUID actor, Map<Identifier, Long> costs, Mutation mutation) {
		// Costs become negative unit changes, so a cost above the pool total makes transact return
		// false without running the mutation.
		return transact(actor, wholeUnits(costs, true), null, Map.of(), mutation, false);
	}

	public boolean channel(UUID recipient, Map<Identifier, Long> amounts) {
		return channel(recipient, amounts, NONE);
	}

	public boolean channel(UUID recipient, Map<Identifier, Long> amounts, Mutation validation) {
		// Throws on a negative amount or unknown type before transact runs; its result is not
		// used.
		wholeUnits(amounts, false);
		// The pool is debited by the amounts times SCALE while the raw amounts are added to the
		// recipient's own available counts, in the same transaction.
		return transact(recipient, wholeUnits(amounts, true), recipient, amounts, validation, false);
	}

	/** Redistributes the actor's pool evenly without changing its totals; requires spend authority. */
	public boolean equalize(UUID actor) {
		// An empty change keeps totals, so only the split can move; a pool already split evenly
		// yields no shares and no revision bump.
		return transact(actor, Map.of(), null, Map.of(), NONE, false);
	}

	public boolean administer(UUID member, Map<Identifier, BigInteger> replacement) {
		validateAmounts(replacement);
		// With admin set, each listed type's total is replaced rather than adjusted and the spend
		// check is skipped; unlisted types keep their totals.
		return transact(member, replacement, null, Map.of(), NONE, true);
	}

	/**
	 * Example: 3 with negative set becomes -3,000,000 units; a null or negative input throws, and
	 * type ids are checked after conversion.
	 */
	public static Map<Identifier, BigInteger> wholeUnits(Map<Identifier, Long> values, boolean negative) {
		Map<Identifier, BigInteger> result = new LinkedHashMap<>();
		values.forEach((type, amount) -> {
			if (amount == null || amount < 0) {
				throw new IllegalArgumentException("Negative reservoir amount");
			}
			result.put(type, BigInteger.valueOf(amount).multiply(SCALE).multiply(
					BigInteger.valueOf(negative ? -1L : 1L)));
		});
		validateTypes(result.keySet());
		return result;
	}

	private static void validateTypes(Set<Identifier> types) {
		for (Identifier type : types) {
			// Each id must match one of EssenceTypes.ORDERED; an unknown type throws.
			if (EssenceTypes.ORDERED.stream().noneMatch(definition -> definition.id().equals(type))) {
				throw new IllegalArgumentException("Unsupported reservoir type " + type);
			}
		}
	}

	private static void validateAmounts(Map<Identifier, BigInteger> values) {
		validateTypes(values.keySet());
		for (BigInteger amount : values.values()) {
			if (amount == null || amount.signum() < 0) {
				throw new IllegalArgumentException("Negative reservoir amount");
			}
		}
	}

	private boolean transact(UUID actor, Map<Identifier, BigInteger> change, UUID recipient,
			Map<Identifier, Long> channel, Mutation mutation, boolean admin) {
		// Every check and overflow test below runs before the mutation, and nothing is written
		// until the mutation succeeds.
		checkThread();
		Objects.requireNonNull(mutation);
		MembershipSnapshot pool = this.saved.resolvePool(actor).requireReady();
		if (!admin && !pool.allows(actor, PoolCapability.SPEND)) {
			throw new IllegalStateException("Reservoir spend denied");
		}
		// Starts from the cached View, which holds every ordered type, so each validated key is
		// found by total.get below.
		Map<Identifier, BigInteger> total = new LinkedHashMap<>(read(actor).units());
		for (Map.Entry<Identifier, BigInteger> entry : change.entrySet()) {
			BigInteger value = admin ? entry.getValue() : total.get(entry.getKey()).add(entry.getValue());
			// Any type going below zero rejects the whole transaction before the mutation runs.
			if (value.signum() < 0) {
				return false;
			}
			total.put(entry.getKey(), value);
		}
		Map<Identifier, Long> available = new LinkedHashMap<>();
		if (recipient != null) {
			PlayerEssenceData record = this.saved.existingPlayerData(recipient);
			// Example: recipient available 5 plus channel 3 gives 8; addExact throws on overflow
			// here, before anything is applied.
			for (Map.Entry<Identifier, Long> entry : channel.entrySet()) {
				available.put(entry.getKey(), Math.addExact(record == null ? 0L : record.getAvailable(entry.getKey()),
						entry.getValue()));
			}
			if (record != null && !channel.isEmpty()) {
				// The sum is discarded; the call only throws if the recipient's nexus revision
				// plus the number of positive amounts overflows a long.
				Math.addExact(record.nexusRevision(), channel.values().stream().filter(v -> v > 0L).count());
			}
		}
		Plan plan = new Plan();
		// Passing false lets equalize skip types that are already balanced with unchanged totals.
		plan.equalize(pool, total, false);
		// Counts as changed when any member share moves or any planned available amount differs
		// from what is stored, including when the recipient has no record yet.
		boolean changed = !plan.shares.isEmpty() || available.entrySet().stream().anyMatch(entry ->
				this.saved.existingPlayerData(recipient) == null
						|| this.saved.existingPlayerData(recipient).getAvailable(entry.getKey()) != entry.getValue());
		// Incremented here so a revision overflow throws before the mutation.
		long nextRevision = changed ? Math.incrementExact(this.revision) : this.revision;
		// From here until the finally block, checkThread throws for any reservoir call made by the
		// mutation.
		this.inTransaction = true;
		try {
			boolean applied;
			try {
				applied = mutation.apply();
			} catch (RuntimeException failure) {
				// Rolls back and rethrows the original failure, with any rollback failure attached
				// as suppressed.
				try {
					mutation.rollback();
				} catch (RuntimeException rollback) {
					failure.addSuppressed(rollback);
				}
				throw failure;
			}
			if (!applied) {
				mutation.rollback();
				return false;
			}
			// Player shares, cursors and available amounts are written only after the mutation
			// reports success.
			plan.commit();
			if (recipient != null) {
				available.forEach((type, value) -> this.saved.getPlayerData(recipient).setAvailable(
						EssenceRegistry.get(type).orElseThrow(), value));
			}
			// Unchanged transactions keep both the revision and the cached view.
			this.revision = nextRevision;
			if (changed) {
				this.views.put(pool.pool(), view(pool));
				this.saved.setDirty();
			}
			return true;
		} finally {
			this.inTransaction = false;
		}
	}

	/** Plans an even split of pool totals, rotating remainder units by a per-type cursor. */
	private final class Plan {
		/**
		 * Member to the per-type unit amounts that differ from the record; an empty map marks a
		 * member who has no record yet.
		 */
		private final Map<UUID, Map<Identifier, BigInteger>> shares = new LinkedHashMap<>();
		/**
		 * Holds only cursors that actually moved; commit merges them into the service.
		 */
		private final Map<PoolId, Map<Identifier, Integer>> nextCursors = new HashMap<>();

		void equalize(MembershipSnapshot pool, Map<Identifier, BigInteger> total, boolean rosterChanged) {
			// A pool with no members makes the division below throw ArithmeticException.
			int count = pool.members().size();
			Map<Identifier, BigInteger> originalTotal = aggregate(pool.members());
			Map<Identifier, Integer> next = new HashMap<>(ReservoirService.this.cursors
					.getOrDefault(pool.pool(), Map.of()));
			for (Map.Entry<Identifier, BigInteger> entry : total.entrySet()) {
				Identifier type = entry.getKey();
				// Example: 10 units over 3 members gives 3 each with remainder 1.
				BigInteger[] split = entry.getValue().divideAndRemainder(BigInteger.valueOf(count));
				// The remainder is below count, which is an int, so this cannot throw.
				int extra = split[1].intValueExact();
				// Only the largest share, the quotient plus one when there is a remainder, needs
				// checking against MAX_SHARE.
				if (split[0].add(extra > 0 ? BigInteger.ONE : BigInteger.ZERO).compareTo(MAX_SHARE) > 0) {
					throw new ArithmeticException("Reservoir share overflow");
				}
				// If every member holds the quotient or quotient plus one and the total is
				// unchanged, exactly extra members hold the plus one, so the type is skipped and
				// its cursor kept; roster changes always redistribute.
				boolean alreadyEqual = !rosterChanged;
				for (UUID member : pool.members()) {
					PlayerEssenceData record = ReservoirService.this.saved.existingPlayerData(member);
					BigInteger current = record == null ? BigInteger.ZERO : record.reservoirUnits(type);
					if (!current.equals(split[0]) && (extra <= 0
							|| !current.equals(split[0].add(BigInteger.ONE)))) {
						alreadyEqual = false;
					}
				}
				if (alreadyEqual && originalTotal.get(type).equals(entry.getValue())) {
					continue;
				}
				// Members at offsets start, start + 1 and onward, wrapping, receive the extra
				// units. Example: 10 units, 3 members, cursor 1: member 1 gets 4, members 0 and 2
				// get 3.
				int start = Math.floorMod(next.getOrDefault(type, 0), count);
				for (int i = 0; i < count; i++) {
					UUID member = pool.members().get(i);
					BigInteger amount = split[0].add(Math.floorMod(i - start, count) < extra
							? BigInteger.ONE
							: BigInteger.ZERO);
					PlayerEssenceData record = ReservoirService.this.saved.existingPlayerData(member);
					BigInteger current = record == null ? BigInteger.ZERO : record.reservoirUnits(type);
					if (!current.equals(amount)) {
						this.shares.computeIfAbsent(member, ignored -> new LinkedHashMap<>()).put(type, amount);
					}
				}
				// Advances past the members that got an extra unit, so the next uneven split
				// begins with the following member: cursor 1 with extra 1 becomes 2; long
				// arithmetic avoids int overflow.
				next.put(type, (int) (((long) start + extra) % count));
			}
			for (UUID member : pool.members()) {
				PlayerEssenceData record = ReservoirService.this.saved.existingPlayerData(member);
				if (record == null) {
					// The empty entry makes commit call getPlayerData for this member.
					this.shares.computeIfAbsent(member, ignored -> new LinkedHashMap<>());
				} else if (this.shares.containsKey(member)) {
					// Result discarded; it throws if this member's reservoir revision cannot be
					// incremented, before anything is committed.
					Math.incrementExact(record.reservoirRevision());
				}
			}
			if (!next.equals(ReservoirService.this.cursors.getOrDefault(pool.pool(), Map.of()))) {
				this.nextCursors.put(pool.pool(), next);
			}
		}

		void commit() {
			// Writes each planned member's amounts first, then the moved cursors.
			this.shares.forEach((member, amounts) -> ReservoirService.this.saved.getPlayerData(member)
					.applyReservoir(amounts));
			ReservoirService.this.cursors.putAll(this.nextCursors);
		}
	}

	/** Settles a roster at the given source revision under the current membership authority. */
	public boolean reconcile(ProviderReadiness readiness, long sourceRevision,
			Collection<MembershipSnapshot> settledTeams) {
		// Uses the current authority, publishes nothing and commits rather than previewing.
		return reconcile(readiness, sourceRevision, settledTeams, this.saved.membershipAuthority(), () -> {}, false);
	}

	/** Activates the target authority's settled baseline at the next roster revision. */
	public void activateAuthority(MembershipAuthority authority, ProviderReadiness ready,
			Collection<MembershipSnapshot> teams, Runnable publishAuthority, boolean preview) {
		if (!MembershipAuthority.ready(ready)) {
			throw new IllegalStateException("Target authority is unavailable");
		}
		// One past the current roster revision is never stale or a repeat; with preview set, the
		// roster is validated and planned without committing.
		reconcile(ready, Math.incrementExact(this.rosterRevision), teams, authority, publishAuthority, preview);
	}

	public Set<PoolId> knownPools() {
		checkThread();
		// Collects every pool id referenced in the service's state, including pools no longer in
		// the roster.
		Set<PoolId> result = new HashSet<>(this.teams.keySet());
		result.addAll(this.cursors.keySet());
		result.addAll(this.dissolved.keySet());
		this.machineJoins.values().forEach(history -> history.forEach(join -> result.add(join.pool())));
		return Set.copyOf(result);
	}

	/** Snapshots an unusable external roster under saved-data ownership without mixing identities. */
	public void fallbackToNative(UnaryOperator<PoolId> remap, Runnable publishAuthority) {
		checkThread();
		MembershipAuthority previous = this.saved.membershipAuthority();
		if (previous == MembershipAuthority.NATIVE) throw new IllegalStateException("Native membership needs no fallback");
		// Every replacement map is built before any field is assigned, so a throw below leaves the
		// service unchanged.
		Map<PoolId, MembershipSnapshot> nextTeams = new HashMap<>();
		Map<UUID, MembershipSnapshot> nextIndex = new HashMap<>();
		for (MembershipSnapshot snapshot : this.teams.values()) {
			PoolId target = remap.apply(snapshot.pool());
			UUID owner = snapshot.recoveryRecipient();
			// Each provider team must map to a native team id, and its recovery recipient must
			// already have MANAGE; that UUID is the only one in the set passed to
			// MembershipPolicy.grants.
			if (target.authority() != MembershipAuthority.NATIVE || target.kind() != PoolId.Kind.TEAM
					|| owner == null || !snapshot.allows(owner, PoolCapability.MANAGE)) {
				throw new IllegalStateException("Cannot preserve the recorded provider team owner during native fallback");
			}
			Map<UUID, Set<PoolCapability>> grants = MembershipPolicy.grants(snapshot.members(), Set.of(owner));
			// Members and membership revision carry over; the permission revision rises only when
			// the new grants differ from the old permissions.
			MembershipSnapshot replacement = new MembershipSnapshot(target, snapshot.members(), grants,
					snapshot.membershipRevision(), snapshot.permissions().equals(grants)
							? snapshot.permissionRevision()
							: Math.incrementExact(snapshot.permissionRevision()), owner);
			if (nextTeams.put(target, replacement) != null) throw new IllegalStateException("Native fallback team identity collision");
			for (UUID member : replacement.members()) {
				if (nextIndex.put(member, replacement) != null) {
					throw new IllegalStateException("Native fallback member belongs to multiple teams");
				}
			}
		}
		// Cursors, dissolution data and join history move to the remapped ids unchanged; player
		// reservoir units are not touched, so each pool keeps its balances.
		Map<PoolId, Map<Identifier, Integer>> nextCursors = remapKeys(this.cursors, remap);
		Map<PoolId, Optional<UUID>> nextDissolved = remapKeys(this.dissolved, remap);
		Map<PoolId, Long> nextDissolutionRevisions = remapKeys(this.dissolutionRevisions, remap);
		Map<UUID, List<MachineJoin>> nextJoins = new HashMap<>();
		this.machineJoins.forEach((owner, history) -> nextJoins.put(owner, new ArrayList<>(history.stream()
				.map(join -> new MachineJoin(join.revision(), remap.apply(join.pool()))).toList())));
		// Both revisions are incremented, with overflow checked, before publishAuthority runs and
		// the fields are swapped.
		long nextRevision = Math.incrementExact(this.revision);
		long nextRosterRevision = Math.incrementExact(this.rosterRevision);
		publishAuthority.run();
		this.teams = nextTeams;
		this.memberIndex = nextIndex;
		this.cursors.clear();
		this.cursors.putAll(nextCursors);
		this.dissolved.clear();
		this.dissolved.putAll(nextDissolved);
		this.dissolutionRevisions.clear();
		this.dissolutionRevisions.putAll(nextDissolutionRevisions);
		this.machineJoins.clear();
		this.machineJoins.putAll(nextJoins);
		this.revision = nextRevision;
		this.rosterRevision = nextRosterRevision;
		// The service leaves any paused state here, with native readiness.
		this.readiness = NativeMembershipService.READY;
		this.views.clear();
		this.saved.setDirty();
	}

	private static <T> Map<PoolId, T> remapKeys(Map<PoolId, T> source, UnaryOperator<PoolId> remap) {
		Map<PoolId, T> result = new HashMap<>();
		source.forEach((pool, value) -> {
			// Two source ids mapping to the same target throw rather than overwrite each other.
			if (result.put(remap.apply(pool), value) != null) {
				throw new IllegalStateException("Native fallback metadata identity collision");
			}
		});
		return result;
	}

	private boolean reconcile(ProviderReadiness readiness, long sourceRevision,
			Collection<MembershipSnapshot> settledTeams, MembershipAuthority authority,
			Runnable publishAuthority, boolean preview) {
		checkThread();
		// An unready provider only updates readiness; the last settled roster and balances stay.
		if (!MembershipAuthority.ready(readiness)) {
			this.readiness = Objects.requireNonNull(readiness);
			return false;
		}
		if (sourceRevision < 1L) throw new IllegalArgumentException("Invalid settled roster revision");
		Map<PoolId, MembershipSnapshot> next = new HashMap<>();
		Map<UUID, MembershipSnapshot> index = new HashMap<>();
		// Every snapshot is validated before the revision comparison, so a malformed roster throws
		// even when stale.
		for (MembershipSnapshot pool : settledTeams) {
			if (pool.pool().authority() != authority || pool.pool().kind() != PoolId.Kind.TEAM) {
				throw new IllegalArgumentException("Roster does not belong to the established authority");
			}
			if (next.put(pool.pool(), pool) != null) throw new IllegalArgumentException("Duplicate pool");
			for (UUID member : pool.members()) {
				if (index.put(member, pool) != null) throw new IllegalArgumentException("UUID in multiple pools");
			}
		}
		// Stale rosters are ignored; a repeated revision must match exactly and then only
		// refreshes readiness, which is how a paused service resumes.
		if (sourceRevision < this.rosterRevision) return false;
		if (sourceRevision == this.rosterRevision) {
			if (!next.equals(this.teams)) throw new IllegalStateException("Conflicting settled revision");
			this.readiness = readiness;
			return false;
		}
		Plan plan = new Plan();
		for (MembershipSnapshot pool : next.values()) {
			MembershipSnapshot old = this.teams.get(pool.pool());
			if (old != null) {
				// An existing pool's incoming snapshot must equal what old.reconcile produces for
				// the same members and permissions, revisions included.
				MembershipSnapshot expected = old.reconcile(pool.members(), pool.permissions()).after();
				if (!expected.members().equals(pool.members())
						|| !expected.permissions().equals(pool.permissions())
						|| expected.membershipRevision() != pool.membershipRevision()
						|| expected.permissionRevision() != pool.permissionRevision()) {
					throw new IllegalStateException("Invalid pool revision");
				}
			}
			// Pools with an unchanged member list keep their shares; new or changed pools are
			// re-split from their listed members' units. Example: A with 6, B with 4, C joining
			// with none, listed in that order at cursor 0: 10 over 3 gives A 4, B 3, C 3.
			if (old != null && old.members().equals(pool.members())) {
				continue;
			}
			plan.equalize(pool, aggregate(pool.members()), true);
		}
		// Checked before the preview return, so a preview also reports overflow; a preview then
		// drops the plan and writes nothing.
		long nextRevision = Math.incrementExact(this.revision);
		if (preview) return true;
		// Read before publishAuthority runs; when the authority changes, old pools are not marked
		// dissolved and no joins are recorded.
		boolean sameAuthority = authority == this.saved.membershipAuthority();
		publishAuthority.run();
		plan.commit();
		if (sameAuthority) {
			// Pools absent from the new roster are recorded as dissolved at this source revision,
			// with their recovery recipient if any.
			for (MembershipSnapshot old : this.teams.values()) {
				if (!next.containsKey(old.pool())) {
					this.dissolved.put(old.pool(), Optional.ofNullable(old.recoveryRecipient()));
					this.dissolutionRevisions.put(old.pool(), sourceRevision);
				}
			}
			// A member gets a join when new to the index or now listed in a different pool.
			for (Map.Entry<UUID, MembershipSnapshot> entry : index.entrySet()) {
				if (this.memberIndex.containsKey(entry.getKey()) && this.memberIndex.get(entry.getKey())
						.pool().equals(entry.getValue().pool())) continue;
				this.machineJoins.computeIfAbsent(entry.getKey(), ignored -> new ArrayList<>())
						.add(new MachineJoin(sourceRevision, entry.getValue().pool()));
			}
		}
		// A pool that reappears is no longer treated as dissolved.
		next.keySet().forEach(this.dissolved::remove);
		next.keySet().forEach(this.dissolutionRevisions::remove);
		this.teams = next;
		this.memberIndex = index;
		this.rosterRevision = sourceRevision;
		this.revision = nextRevision;
		this.readiness = readiness;
		this.views.clear();
		// Views are rebuilt for every settled pool so they carry the new membership and reservoir
		// revisions.
		next.values().forEach(pool -> this.views.put(pool.pool(), view(pool)));
		this.saved.setDirty();
		return true;
	}

	/**
	 * Ensures each settled member has a player record through getPlayerData; unlike the public
	 * methods it does not call checkThread.
	 */
	void initializeMissingMembers() {
		for (UUID member : this.memberIndex.keySet()) {
			this.saved.getPlayerData(member);
		}
	}

	CompoundTag save() {
		// Lists are sorted so the same state always saves in the same order; each member's joins
		// keep their list order, which load requires to rise strictly.
		checkThread();
		CompoundTag tag = new CompoundTag();
		tag.putLong("revision", this.revision);
		tag.putLong("roster_revision", this.rosterRevision);
		ListTag pools = new ListTag();
		this.teams.values().stream().sorted(Comparator.comparing(s -> s.pool().id()))
				.forEach(pool -> pools.add(pool.save()));
		tag.put("teams", pools);
		ListTag remainder = new ListTag();
		this.cursors.entrySet().stream().sorted(Comparator.comparing(entry -> entry.getKey().toString()))
				.forEach(record -> {
					PoolId pool = record.getKey();
					Map<Identifier, Integer> positions = record.getValue();
					CompoundTag entry = new CompoundTag();
					entry.put("pool", pool.save());
					CompoundTag values = new CompoundTag();
					positions.forEach((type, cursor) -> values.putInt(type.toString(), cursor));
					entry.put("positions", values);
					remainder.add(entry);
				});
		tag.put("cursors", remainder);
		ListTag resolutions = new ListTag();
		this.dissolved.entrySet().stream().sorted(Comparator.comparing(entry -> entry.getKey().toString()))
				.forEach(entry -> {
					CompoundTag receipt = new CompoundTag();
					receipt.put("pool", entry.getKey().save());
					entry.getValue().ifPresent(recipient -> NbtVersionCompat.putUUID(receipt, "recipient", recipient));
					// Writes zero when no revision is recorded for a dissolved pool.
					receipt.putLong("roster_revision", this.dissolutionRevisions.getOrDefault(entry.getKey(), 0L));
					resolutions.add(receipt);
				});
		tag.put("dissolved", resolutions);
		ListTag joins = new ListTag();
		this.machineJoins.entrySet().stream().sorted(Map.Entry.comparingByKey()).forEach(entry -> {
			for (MachineJoin join : entry.getValue()) {
				CompoundTag record = new CompoundTag();
				NbtVersionCompat.putUUID(record, "owner", entry.getKey());
				record.putLong("revision", join.revision());
				record.put("pool", join.pool().save());
				joins.add(record);
			}
		});
		tag.put("machine_joins", joins);
		return tag;
	}

	void load(CompoundTag tag) {
		// Expects a freshly built service: entries are added to the existing maps and any repeat
		// within the tag throws. NBT type ids checked are 4 for long, 9 for list, 10 for compound
		// and 3 for int.
		if (!NbtVersionCompat.contains(tag, "revision", 4)
				|| !NbtVersionCompat.contains(tag, "roster_revision", 4)
				|| !NbtVersionCompat.contains(tag, "teams", 9) || !NbtVersionCompat.contains(tag, "cursors", 9)) {
			throw new IllegalStateException("Missing reservoir settlement metadata");
		}
		this.revision = tag.getLongOr("revision", 0L);
		this.rosterRevision = tag.getLongOr("roster_revision", 0L);
		if (this.revision < 0L || this.rosterRevision < 0L) {
			throw new IllegalStateException("Negative reservoir revision");
		}
		// Both lists must hold compound elements before their entries are read below.
		for (String key : List.of("teams", "cursors")) {
			ListTag list = (ListTag) tag.get(key);
			if (!NbtVersionCompat.listHasElementType(list, 10)) {
				throw new IllegalStateException("Malformed reservoir settlement list");
			}
		}
		if (!NbtVersionCompat.contains(tag, "dissolved", 9)) {
			throw new IllegalStateException("Missing binding resolution metadata");
		}
		ListTag resolutions = NbtVersionCompat.getList(tag, "dissolved", 10);
		if (!NbtVersionCompat.listHasElementType((ListTag) tag.get("dissolved"), 10)) {
			throw new IllegalStateException("Invalid binding resolution list");
		}
		for (Tag raw : resolutions) {
			CompoundTag receipt = (CompoundTag) raw;
			PoolId id = PoolId.load(receipt.getCompoundOrEmpty("pool"));
			if (id.kind() != PoolId.Kind.TEAM || this.dissolved.put(id, NbtVersionCompat.hasUUID(receipt, "recipient")
					? Optional.of(NbtVersionCompat.getUUID(receipt, "recipient")) : Optional.empty()) != null) {
				throw new IllegalStateException("Invalid binding resolution receipt");
			}
			if (!NbtVersionCompat.contains(receipt, "roster_revision", 4)) {
				throw new IllegalStateException("Missing dissolution revision");
			}
			long deletionRevision = receipt.getLongOr("roster_revision", 0L);
			// A dissolution must lie between 1 and the saved roster revision.
			if (deletionRevision < 1L || deletionRevision > this.rosterRevision) {
				throw new IllegalStateException("Invalid dissolution revision");
			}
			this.dissolutionRevisions.put(id, deletionRevision);
		}
		if (!NbtVersionCompat.contains(tag, "machine_joins", 9)) {
			throw new IllegalStateException("Missing or invalid machine joins");
		}
		ListTag joins = (ListTag) tag.get("machine_joins");
		if (!NbtVersionCompat.listHasElementType(joins, 10)) {
			throw new IllegalStateException("Invalid machine join records");
		}
		for (Tag raw : joins) {
			CompoundTag record = (CompoundTag) raw;
			if (!NbtVersionCompat.hasUUID(record, "owner") || !NbtVersionCompat.contains(record, "revision", 4)) {
				throw new IllegalStateException("Incomplete machine join");
			}
			UUID owner = NbtVersionCompat.getUUID(record, "owner");
			long joinedAt = record.getLongOr("revision", 0L);
			PoolId pool = PoolId.load(record.getCompoundOrEmpty("pool"));
			List<MachineJoin> history = this.machineJoins.computeIfAbsent(owner, ignored -> new ArrayList<>());
			// Joins must target a team, lie between 1 and the roster revision, and rise strictly
			// per owner, the order save writes.
			if (pool.kind() != PoolId.Kind.TEAM || joinedAt < 1L || joinedAt > this.rosterRevision
					|| !history.isEmpty() && history.getLast().revision() >= joinedAt) {
				throw new IllegalStateException("Invalid machine join receipt");
			}
			history.add(new MachineJoin(joinedAt, pool));
		}
		for (Tag raw : NbtVersionCompat.getList(tag, "teams", 10)) {
			MembershipSnapshot pool = MembershipSnapshot.load((CompoundTag) raw);
			// Teams must belong to the saved authority and need a nonzero roster revision, because
			// reconcile only accepts revisions of at least 1.
			if (pool.pool().authority() != this.saved.membershipAuthority()
					|| pool.pool().kind() != PoolId.Kind.TEAM || this.rosterRevision == 0L
					|| this.teams.put(pool.pool(), pool) != null) {
				throw new IllegalStateException("Invalid reconciled pool");
			}
			for (UUID member : pool.members()) {
				if (this.memberIndex.put(member, pool) != null) {
					throw new IllegalStateException("Duplicate reconciled member");
				}
			}
		}
		for (Tag raw : NbtVersionCompat.getList(tag, "cursors", 10)) {
			CompoundTag entry = (CompoundTag) raw;
			if (!NbtVersionCompat.contains(entry, "positions", 10)) {
				throw new IllegalStateException("Missing remainder positions");
			}
			Map<Identifier, Integer> positions = new HashMap<>();
			CompoundTag values = entry.getCompoundOrEmpty("positions");
			for (String key : values.keySet()) {
				Identifier type = Identifier.parse(key);
				// Cursors must be non-negative ints; Plan reduces them with floorMod, so a value
				// beyond the member count still selects a valid member.
				if (!NbtVersionCompat.contains(values, key, 3) || values.getIntOr(key, 0) < 0) {
					throw new IllegalStateException("Invalid remainder cursor");
				}
				positions.put(type, values.getIntOr(key, 0));
			}
			validateTypes(positions.keySet());
			if (this.cursors.put(PoolId.load(entry.getCompoundOrEmpty("pool")), positions) != null) {
				throw new IllegalStateException("Duplicate remainder cursor");
			}
		}
		// A non-native authority starts paused, so teamResolution reports it unavailable until
		// reconcile confirms the roster; a same-revision reconcile with matching teams resumes it.
		if (this.saved.membershipAuthority() != MembershipAuthority.NATIVE) {
			pause(new ProviderReadiness(ProviderReadiness.Status.NOT_READY, "stage-3",
					"External roster must be confirmed after restart"));
		}
	}
}
