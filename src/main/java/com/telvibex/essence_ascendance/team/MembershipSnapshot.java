/*
 * Holds an immutable, validated view of a pool: who belongs to it, each member's capabilities, two
 * revision counters and an optional recovery recipient. The constructor sorts and deduplicates
 * members and gives every member an explicit capability set, which may be empty, so comparing two
 * snapshots compares normalized content. reconcile builds the next snapshot from a new roster and
 * grants, raises each revision only when its part changed, and reports added and removed players
 * in a Change. save and load round-trip the snapshot through NBT, with each member's capabilities
 * stored as a bit mask.
 */
package com.telvibex.essence_ascendance.team;

import com.telvibex.essence_ascendance.data.NbtVersionCompat;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public record MembershipSnapshot(PoolId pool, List<UUID> members, Map<UUID, Set<PoolCapability>> permissions,
        long membershipRevision, long permissionRevision, UUID recoveryRecipient) {
    /**
     * Derives the recovery recipient with inferRecipient from the raw inputs. reconcile uses this
     * form, so a reconciled snapshot gets a freshly inferred recipient instead of keeping the
     * previous one.
     */
    public MembershipSnapshot(PoolId pool, List<UUID> members, Map<UUID, Set<PoolCapability>> permissions,
            long membershipRevision, long permissionRevision) {
        this(pool, members, permissions, membershipRevision, permissionRevision, inferRecipient(members, permissions));
    }

    public MembershipSnapshot(PoolId pool, List<UUID> members, Map<UUID, Set<PoolCapability>> permissions,
            long membershipRevision, long permissionRevision, UUID recoveryRecipient) {
        Objects.requireNonNull(pool);
        // Passing the roster through a TreeSet drops repeated players and sorts by UUID order, so
        // the same players given in any order produce equal member lists.
        members = List.copyOf(new TreeSet<>(members));
        // Because && binds tighter than ||, this rejects an empty roster, or a SOLO pool with any
        // count other than one.
        if (members.isEmpty() || pool.kind() == PoolId.Kind.SOLO && members.size() != 1) {
            throw new IllegalArgumentException("A pool needs members; a solo pool needs exactly one");
        }
        if (recoveryRecipient != null && !members.contains(recoveryRecipient)) throw new IllegalArgumentException("Recovery recipient is not a member");
        if (membershipRevision < 1L || permissionRevision < 1L) throw new IllegalArgumentException("Pool revisions must be positive");
        // Keys are checked against the deduplicated roster. A member with no entry is allowed and
        // gets an empty set below.
        if (!members.containsAll(permissions.keySet())) throw new IllegalArgumentException("Permissions granted to a nonmember");
        // Every member gets an unmodifiable EnumSet copy in sorted order. Later changes to the
        // caller's sets cannot reach the snapshot, and save can call get without a null check.
        var normalized = new LinkedHashMap<UUID, Set<PoolCapability>>();
        for (var member : members) {
            var granted = permissions.getOrDefault(member, Set.of());
            normalized.put(member, Collections.unmodifiableSet(granted.isEmpty() ? EnumSet.noneOf(PoolCapability.class) : EnumSet.copyOf(granted)));
        }
        permissions = Collections.unmodifiableMap(normalized);
        this.pool = pool;
        this.members = members;
        this.permissions = permissions;
        this.membershipRevision = membershipRevision;
        this.permissionRevision = permissionRevision;
        this.recoveryRecipient = recoveryRecipient;
    }

    /**
     * Returns the only member when there is just one. Otherwise it returns the single MANAGE
     * holder: members A and B with only B holding MANAGE give B, while two holders or none give
     * null.
     */
    public static UUID inferRecipient(Collection<UUID> members, Map<UUID, Set<PoolCapability>> permissions) {
        var unique = new java.util.TreeSet<>(members);
        if (unique.size() == 1) return unique.first();
        var managers = unique.stream().filter(member -> permissions.getOrDefault(member, Set.of()).contains(PoolCapability.MANAGE)).toList();
        return managers.size() == 1 ? managers.getFirst() : null;
    }

    /**
     * A player outside the pool maps to an empty set, so every capability is refused.
     */
    public boolean allows(UUID actor, PoolCapability capability) {
        Objects.requireNonNull(capability);
        return permissions.getOrDefault(actor, Set.of()).contains(capability);
    }

    public boolean isSoloFor(UUID player) {
        return pool.kind() == PoolId.Kind.SOLO && members.size() == 1 && members.getFirst().equals(player);
    }

    /**
     * Builds a snapshot with the old revisions only to normalize and validate the inputs, then
     * compares against it. Each revision rises by one only when its part differs; incrementExact
     * throws ArithmeticException on overflow.
     */
    public Change reconcile(Collection<UUID> roster, Map<UUID, Set<PoolCapability>> grants) {
        var normalized = new MembershipSnapshot(pool, List.copyOf(roster), grants, membershipRevision, permissionRevision);
        // A SOLO pool keeps its one player; any other roster is rejected.
        if (pool.kind() == PoolId.Kind.SOLO && !members.equals(normalized.members)) throw new IllegalArgumentException("A solo pool cannot be reassigned to another player");
        var added = new java.util.TreeSet<>(normalized.members);
        added.removeAll(members);
        var removed = new java.util.TreeSet<>(members);
        removed.removeAll(normalized.members);
        var membershipChanged = !members.equals(normalized.members);
        var permissionsChanged = !permissions.equals(normalized.permissions);
        var after = new MembershipSnapshot(pool, normalized.members, normalized.permissions,
                membershipChanged ? Math.incrementExact(membershipRevision) : membershipRevision,
                permissionsChanged ? Math.incrementExact(permissionRevision) : permissionRevision);
        return new Change(this, after, Set.copyOf(added), Set.copyOf(removed));
    }

    public CompoundTag save() {
        var tag = new CompoundTag();
        tag.put("pool", pool.save());
        if (recoveryRecipient != null) NbtVersionCompat.putUUID(tag, "recovery_recipient", recoveryRecipient);
        tag.putLong("membership_revision", membershipRevision);
        tag.putLong("permission_revision", permissionRevision);
        var roster = new ListTag();
        for (var member : members) {
            var entry = new CompoundTag();
            NbtVersionCompat.putUUID(entry, "player", member);
            int mask = 0;
            // Each capability sets the bit at its ordinal, so USE plus SPEND gives 1 | 4 = 5, and
            // MANAGE alone gives 16.
            for (var capability : permissions.get(member)) mask |= 1 << capability.ordinal();
            entry.putInt("capabilities", mask);
            roster.add(entry);
        }
        tag.put("members", roster);
        return tag;
    }

    public static MembershipSnapshot load(CompoundTag tag) {
        // All four entries are required up front, so the zero defaults read below never stand in
        // for missing keys. A stored revision below one is still rejected by the constructor.
        if (!NbtVersionCompat.contains(tag, "pool", Tag.TAG_COMPOUND) || !NbtVersionCompat.contains(tag, "members", Tag.TAG_LIST)
                || !NbtVersionCompat.contains(tag, "membership_revision", Tag.TAG_LONG) || !NbtVersionCompat.contains(tag, "permission_revision", Tag.TAG_LONG)) {
            throw new IllegalStateException("Incomplete saved membership snapshot");
        }
        var grants = new LinkedHashMap<UUID, Set<PoolCapability>>();
        var roster = NbtVersionCompat.getList(tag, "members", Tag.TAG_COMPOUND);
        for (int i = 0; i < roster.size(); i++) {
            var entry = roster.getCompoundOrEmpty(i);
            if (!NbtVersionCompat.hasUUID(entry, "player") || !NbtVersionCompat.contains(entry, "capabilities", Tag.TAG_INT)) {
                throw new IllegalStateException("Incomplete saved member");
            }
            var member = NbtVersionCompat.getUUID(entry, "player");
            int mask = entry.getIntOr("capabilities", 0);
            // With five capabilities, valid masks run from 0 to 31. A negative mask or any higher
            // bit is refused instead of being dropped.
            if (mask < 0 || mask >= 1 << PoolCapability.values().length) throw new IllegalStateException("Unknown saved membership capability");
            var capabilities = EnumSet.noneOf(PoolCapability.class);
            for (var capability : PoolCapability.values()) if ((mask & 1 << capability.ordinal()) != 0) capabilities.add(capability);
            // This is checked here because the constructor's TreeSet would otherwise silently
            // merge a repeated player.
            if (grants.put(member, capabilities) != null) throw new IllegalStateException("Duplicate saved member");
        }
        return new MembershipSnapshot(PoolId.load(tag.getCompoundOrEmpty("pool")), List.copyOf(grants.keySet()), grants,
                tag.getLongOr("membership_revision", 0L), tag.getLongOr("permission_revision", 0L),
                NbtVersionCompat.hasUUID(tag, "recovery_recipient") ? NbtVersionCompat.getUUID(tag, "recovery_recipient") : null);
    }

    public record Change(MembershipSnapshot before, MembershipSnapshot after, Set<UUID> added, Set<UUID> removed) {
        /**
         * Both flags read the revisions, which reconcile raises only when that part differs.
         */
        public boolean membershipChanged() { return before.membershipRevision != after.membershipRevision; }
        public boolean permissionsChanged() { return before.permissionRevision != after.permissionRevision; }
    }
}
