/*
 * Tracks who started an infuser job and whether its supply came from one identity, as an immutable
 * value that changes by returning new copies. A job starts with begin, each supply is folded in
 * through suppliedBy, and save and load move it through NBT under format version 1.
 */
package com.telvibex.essence_ascendance.infuser;

import com.telvibex.essence_ascendance.data.NbtVersionCompat;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/** Credit for an infuser job: who started it and which single identity, if any, supplied it. */
public record InfuserJobCredit(
        UUID actionId,
        UUID actor,
        UUID source,
        boolean observedSupply,
        boolean mixedSupply
) {
    /**
     * Only the action id is required; actor and source may be null.
     */
    public InfuserJobCredit {
        Objects.requireNonNull(actionId);
    }

    public static InfuserJobCredit begin(UUID actor) {
        return new InfuserJobCredit(UUID.randomUUID(), actor, null, false, false);
    }

    /**
     * Once mixed, the credit stays mixed. A null identity, or one that differs from an already
     * observed source, marks it mixed and drops the source; otherwise the identity becomes the
     * source. For example, suppliedBy(A) then suppliedBy(B) gives source null, observed true and
     * mixed true.
     */
    public InfuserJobCredit suppliedBy(UUID identity) {
        if (mixedSupply) {
            return this;
        }
        return identity == null || observedSupply && !identity.equals(source)
                ? new InfuserJobCredit(actionId, actor, null, true, true)
                : new InfuserJobCredit(actionId, actor, identity, true, false);
    }

    /**
     * Keeps the action id and supply state so the job's supply history survives losing its actor.
     */
    public InfuserJobCredit withoutActor() {
        return new InfuserJobCredit(actionId, null, source, observedSupply, mixedSupply);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("version", 1);
        NbtVersionCompat.putUUID(tag, "action", actionId);
        if (actor != null) NbtVersionCompat.putUUID(tag, "actor", actor);
        if (source != null) NbtVersionCompat.putUUID(tag, "source", source);
        tag.putBoolean("observed_supply", observedSupply);
        tag.putBoolean("mixed_supply", mixedSupply);
        return tag;
    }

    public static InfuserJobCredit load(CompoundTag tag) {
        // Any other version, or a missing action id, yields null rather than an exception.
        if (NbtVersionCompat.getInt(tag, "version") != 1 || !NbtVersionCompat.hasUUID(tag, "action")) return null;
        boolean observed = NbtVersionCompat.getBoolean(tag, "observed_supply");
        boolean mixed = NbtVersionCompat.getBoolean(tag, "mixed_supply");
        UUID source = NbtVersionCompat.hasUUID(tag, "source") ? NbtVersionCompat.getUUID(tag, "source") : null;
        // Rejects flag combinations suppliedBy cannot produce. The only accepted states are
        // unobserved with no source, observed with one source, and observed-mixed with no source.
        return mixed && source != null || !observed && (source != null || mixed) || observed && !mixed && source == null ? null
                : new InfuserJobCredit(NbtVersionCompat.getUUID(tag, "action"),
                NbtVersionCompat.hasUUID(tag, "actor") ? NbtVersionCompat.getUUID(tag, "actor") : null,
                source, observed, mixed);
    }
}
