/*
 * Describes the three kinds of committed machine fact as a sealed set of records sharing identity
 * accessors: channel credit, completed infusion and infrastructure state. Each record constructor
 * first runs validate on the shared identity and then checks its own fields. As a result, no
 * record with an invalid field can be constructed.
 */
package com.telvibex.essence_ascendance.gameplay;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.resources.Identifier;

/** Committed facts from the Essentium machines. */
public sealed interface MachineOutcome permits
        MachineOutcome.Channel, MachineOutcome.Infusion, MachineOutcome.Infrastructure {
    /**
     * Each record's components implement these accessors, so consumers can read the identity
     * fields without matching the subtype.
     */
    UUID actionId(); UUID actor(); String dimension(); long machinePosition();
    UUID machineIdentity(); long committedTick();

    private static void validate(UUID action, UUID actor, String dimension, UUID machine,
                                 long tick) {
        Objects.requireNonNull(action); Objects.requireNonNull(actor); Objects.requireNonNull(machine);
        // Null UUIDs throw NullPointerException first. After that, a null dimension, one longer
        // than 128 characters, an unparsable id or a negative tick each throw
        // IllegalArgumentException.
        if (dimension == null || dimension.length() > 128
                || Identifier.tryParse(dimension) == null || tick < 0L)
            throw new IllegalArgumentException("Invalid committed machine identity");
    }

    record Channel(
            UUID actionId, UUID actor, String dimension, long machinePosition,
            UUID machineIdentity, long creditedUnits, long committedTick
    ) implements MachineOutcome {
        public Channel {
            validate(actionId, actor, dimension, machineIdentity, committedTick);
            // Zero credit is rejected, so every channel fact records a gain.
            if (creditedUnits <= 0L)
                throw new IllegalArgumentException("Channel requires positive committed credit");
        }
    }

    enum Result { OTHER, FILLED_ESSENTIUM, WEAPON_UPGRADE, ROD_UPGRADE }

    record Infusion(
            UUID actionId, UUID actor, String dimension, long machinePosition,
            UUID machineIdentity, UUID sourceCrucibleIdentity, Result result, String outputItem,
            int outputCount, int positiveCategoryMask, int finalTier, long committedTick
    ) implements MachineOutcome {
        public Infusion {
            validate(actionId, actor, dimension, machineIdentity, committedTick);
            Objects.requireNonNull(result);
            // The mask must be 0 to 63 and the tier 0 to 5. Only FILLED_ESSENTIUM must name a
            // category: it fails with mask 0, while WEAPON_UPGRADE with mask 0 passes.
            if (outputItem == null || outputItem.length() > 128
                    || Identifier.tryParse(outputItem) == null || outputCount <= 0
                    || positiveCategoryMask < 0 || positiveCategoryMask > 0b111111
                    || finalTier < 0 || finalTier > 5
                    || (result == Result.FILLED_ESSENTIUM && positiveCategoryMask == 0))
                throw new IllegalArgumentException("Invalid completed output metadata");
        }
    }

    record Infrastructure(
            UUID actionId, UUID actor, String dimension, long machinePosition,
            UUID machineIdentity, boolean activatedPylon, int functioningPylons,
            int activeSlotLimit, boolean runningCrucible, long committedTick
    ) implements MachineOutcome {
        public Infrastructure {
            validate(actionId, actor, dimension, machineIdentity, committedTick);
            // Zero pylons or a zero slot limit is valid; only negative counts fail.
            if (functioningPylons < 0 || activeSlotLimit < 0)
                throw new IllegalArgumentException("Invalid infrastructure capacity");
        }
    }
}
