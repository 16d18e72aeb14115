/*
 * Builds each member's capability set for a party roster from its member list and manager set.
 */
package com.telvibex.essence_ascendance.team;

import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Managers receive every capability; other members may use, configure, spend and approve requests. */
public final class MembershipPolicy {
    private MembershipPolicy() {}

    public static Map<UUID, Set<PoolCapability>> grants(
            final Collection<UUID> members, final Set<UUID> managers) {
        // Every manager must also be a member; an empty manager set passes, and then every member
        // gets the reduced set.
        if (!members.containsAll(managers)) {
            throw new IllegalArgumentException("Manager outside actual roster");
        }
        // Repeated member ids collapse into a single entry.
        final Map<UUID, Set<PoolCapability>> result = new HashMap<>();
        for (final UUID member : members) {
            result.put(member, managers.contains(member)
                    ? EnumSet.allOf(PoolCapability.class)
                    : EnumSet.of(PoolCapability.USE, PoolCapability.CONFIGURE,
                            PoolCapability.SPEND, PoolCapability.APPROVE_REQUEST));
        }
        return result;
    }
}
