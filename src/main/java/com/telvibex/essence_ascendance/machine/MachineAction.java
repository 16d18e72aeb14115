/*
 * Machine actions, each tied to a PoolCapability. Several actions share one capability; for
 * example, USE, INVENTORY and CONTRIBUTE all map to PoolCapability.USE.
 */
package com.telvibex.essence_ascendance.machine;

import com.telvibex.essence_ascendance.team.PoolCapability;

public enum MachineAction {
    USE(PoolCapability.USE), INVENTORY(PoolCapability.USE), FOCUS(PoolCapability.CONFIGURE),
    CONFIGURE(PoolCapability.CONFIGURE), LINK(PoolCapability.CONFIGURE), CONTRIBUTE(PoolCapability.USE),
    SPEND(PoolCapability.SPEND), REBIND(PoolCapability.MANAGE), BREAK(PoolCapability.MANAGE);

    public final PoolCapability capability;
    MachineAction(PoolCapability capability) { this.capability = capability; }
}
