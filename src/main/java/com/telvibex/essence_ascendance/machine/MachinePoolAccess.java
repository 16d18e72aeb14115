package com.telvibex.essence_ascendance.machine;

import com.telvibex.essence_ascendance.team.MembershipSnapshot;
import com.telvibex.essence_ascendance.team.PoolCapability;

import java.util.UUID;

/** Personal-pool permission check: only the solo owner, acting as themselves, with the capability. */
public final class MachinePoolAccess {

    private MachinePoolAccess() {
    }

    public static boolean allowsPersonal(MembershipSnapshot membership, UUID owner, UUID actor,
                                          PoolCapability capability) {
        // The actor must be the owner; another member holding the capability is refused.
        return membership.isSoloFor(owner) && owner.equals(actor) && membership.allows(actor, capability);
    }
}
