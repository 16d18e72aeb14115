/*
 * Tracks which crucible a machine draws from, as a mode plus an optional target. state() runs a
 * fixed sequence of checks and tells a temporary problem (UNAVAILABLE) apart from a broken link
 * (INVALID). refresh() retargets only an automatic link whose state is INVALID, and then picks the
 * nearest loaded crucible in the same pool. configure() checks a requested target on a scratch
 * link before applying it. The mode and target are saved as a version 2 NBT tag.
 */
package com.telvibex.essence_ascendance.machine;

import com.telvibex.essence_ascendance.crucible.EssenceCrucibleBlockEntity;
import com.telvibex.essence_ascendance.data.EssenceSavedData;
import com.telvibex.essence_ascendance.data.NbtVersionCompat;
import com.telvibex.essence_ascendance.team.MembershipAuthority;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class MachineLink {

    /**
     * DISCONNECTED always clears the target, LOCKED keeps its target even while invalid, and only
     * AUTOMATIC is retargeted by refresh.
     */
    public enum Mode {AUTOMATIC, LOCKED, DISCONNECTED}

    public enum State {VALID, UNAVAILABLE, INVALID, DISCONNECTED}

    public record Source(Identifier dimension, BlockPos pos) {
        /**
         * Requires a dimension, and stores an immutable copy of pos so later changes to a mutable
         * BlockPos cannot move the target.
         */
        public Source {
            Objects.requireNonNull(dimension);
            pos = pos.immutable();
        }
    }

    private Mode mode = Mode.AUTOMATIC;
    private Source target;

    public Mode mode() {
        return mode;
    }

    public Source target() {
        return target;
    }

    /**
     * The smallest squared distance wins. Ties fall back to the packed position long, so the
     * result does not depend on list order. An empty list gives null.
     */
    public static Source nearest(Identifier dimension, BlockPos origin, List<BlockPos> candidates) {
        return candidates.stream()
                .min(Comparator.comparingDouble((BlockPos pos) -> origin.distSqr(pos)).thenComparingLong(BlockPos::asLong))
                .map(pos -> new Source(dimension, pos)).orElse(null);
    }

    /** Returns whether the target changed. */
    public boolean refresh(State state, Supplier<Source> eligible) {
        // An UNAVAILABLE state and a LOCKED mode both keep the current target. The supplier may
        // return null, and then an automatic link ends up with no target.
        Source before = target;
        if (mode == Mode.DISCONNECTED) target = null;
        else if (state == State.INVALID && mode == Mode.AUTOMATIC) target = eligible.get();
        return !Objects.equals(before, target);
    }

    public void configure(Mode mode, Source source) {
        this.mode = Objects.requireNonNull(mode);
        target = mode == Mode.DISCONNECTED ? null : source;
    }

    /**
     * Checks run in order, and the first failure decides the result. For example, with a range of
     * 8, a squared distance of 65 exceeds 64 and returns INVALID before any saved data is read.
     */
    public State state(ServerLevel level, BlockPos origin, double range, MachineBinding consumer) {
        if (mode == Mode.DISCONNECTED) return State.DISCONNECTED;
        if (target == null || !target.dimension.equals(level.dimension().identifier())
                || origin.distSqr(target.pos) > range * range) return State.INVALID;
        EssenceSavedData saved = EssenceSavedData.get(level.getServer());
        if (!consumer.operational(saved)) return State.UNAVAILABLE;
        // This runs before the block entity lookup, so a target in an unloaded chunk counts as
        // UNAVAILABLE and keeps its link instead of becoming INVALID and being replaced.
        if (!level.hasChunkAt(target.pos)) return State.UNAVAILABLE;
        if (!(level.getBlockEntity(target.pos) instanceof EssenceCrucibleBlockEntity source)
                || source.isRemoved()) return State.INVALID;
        // The source's binding is refreshed first so that the pool comparison below uses its
        // current pool.
        if (source.machineBinding().refresh(saved)) source.bindingChanged();
        if (!Objects.equals(consumer.pool(), source.machineBinding().pool())) return State.INVALID;
        if (!source.machineBinding().canAct(saved, MachineAction.SPEND) || !consumer.canAct(saved, MachineAction.CONTRIBUTE)) {
            // A permission failure counts as INVALID only when membership readiness is reported
            // ready. Before then it is treated as temporary.
            return MembershipAuthority.ready(saved.reservoirs().readiness()) ? State.INVALID : State.UNAVAILABLE;
        }
        return State.VALID;
    }

    public boolean refresh(ServerLevel level, BlockPos origin, double range, MachineBinding consumer) {
        // The supplier is lazy, so crucible discovery only runs when refresh has decided to
        // retarget. A consumer without LINK permission gets a null target.
        return refresh(state(level, origin, range, consumer), () -> {
            EssenceSavedData saved = EssenceSavedData.get(level.getServer());
            if (!consumer.canAct(saved, MachineAction.LINK)) return null;
            return nearest(level.dimension().identifier(), origin,
                    LoadedMachineDiscovery.within(level, origin, range, EssenceCrucibleBlockEntity.class).stream()
                            .filter(candidate -> {
                                // Each candidate's binding is refreshed before the pool check,
                                // just as state() does for the current target.
                                if (candidate.machineBinding().refresh(saved))
                                    candidate.bindingChanged();
                                return consumer.samePool(saved, candidate.machineBinding());
                            })
                            .map(BlockEntity::getBlockPos).toList());
        });
    }

    /** Applies the mode and source only if a given source currently validates against the binding. */
    public boolean configure(ServerLevel level, BlockPos origin, double range, MachineBinding binding,
                             Mode mode, Source source) {
        // A LOCKED link needs a source. The check runs on a scratch link, so this link is left
        // unchanged when the request is rejected. An AUTOMATIC link with no source is applied
        // without a check.
        if (mode == Mode.LOCKED && source == null) return false;
        MachineLink candidate = new MachineLink();
        candidate.configure(mode, source);
        if (mode != Mode.DISCONNECTED && source != null
                && candidate.state(level, origin, range, binding) != State.VALID)
            return false;
        configure(mode, source);
        return true;
    }

    public static List<Source> eligibleSources(ServerLevel level, BlockPos origin, double range,
                                               MachineBinding consumer) {
        // Each loaded crucible in range is tested as if locked to it, and the survivors are sorted
        // by packed position for a stable order.
        return LoadedMachineDiscovery.within(level, origin, range, EssenceCrucibleBlockEntity.class).stream()
                .map(crucible -> new Source(level.dimension().identifier(), crucible.getBlockPos()))
                .filter(source -> {
                    MachineLink candidate = new MachineLink();
                    candidate.configure(Mode.LOCKED, source);
                    return candidate.state(level, origin, range, consumer) == State.VALID;
                })
                .sorted(Comparator.comparingLong(source -> source.pos().asLong())).toList();
    }

    public void save(CompoundTag root) {
        CompoundTag tag = new CompoundTag();
        // load() accepts only version 2, so this number and that check must change together.
        tag.putInt("version", 2);
        tag.putString("mode", mode.name());
        // The dimension and position are written only when a target exists. load() uses the
        // presence of pos to rebuild the target.
        if (target != null) {
            tag.putString("dimension", target.dimension.toString());
            tag.putLong("pos", target.pos.asLong());
        }
        root.put("machine_link", tag);
    }

    public void save(ValueOutput output) {
        // The link is built under a scratch root and then only the inner compound is stored, so
        // both save paths share one format.
        CompoundTag root = new CompoundTag();
        save(root);
        output.store("machine_link", CompoundTag.CODEC, NbtVersionCompat.getCompound(root, "machine_link"));
    }

    public void load(ValueInput input) {
        CompoundTag root = new CompoundTag();
        // A missing entry leaves the root empty, and load(CompoundTag) then resets to its
        // defaults.
        input.read("machine_link", CompoundTag.CODEC).ifPresent(tag -> root.put("machine_link", tag));
        load(root);
    }

    public void load(CompoundTag root) {
        if (!root.contains("machine_link")) {
            mode = Mode.AUTOMATIC;
            target = null;
            return;
        }
        CompoundTag tag = NbtVersionCompat.getCompound(root, "machine_link");
        // A missing or non-integer version, or any version other than 2, fails the load with an
        // exception.
        if (!NbtVersionCompat.contains(tag, "version", Tag.TAG_INT) || NbtVersionCompat.getInt(tag, "version") != 2)
            throw new IllegalStateException("Unsupported machine link format");
        // A missing mode defaults to AUTOMATIC. An unrecognised name makes Mode.valueOf throw.
        mode = NbtVersionCompat.contains(tag, "mode", Tag.TAG_STRING)
                ? Mode.valueOf(NbtVersionCompat.getString(tag, "mode")) : Mode.AUTOMATIC;
        target = NbtVersionCompat.contains(tag, "pos", Tag.TAG_LONG)
                ? new Source(Identifier.parse(NbtVersionCompat.getString(tag, "dimension")),
                BlockPos.of(NbtVersionCompat.getLong(tag, "pos"))) : null;
        // Enforces the rule that configure() keeps: a disconnected link never holds a target.
        if (mode == Mode.DISCONNECTED && target != null)
            throw new IllegalStateException("Disconnected machine has a target");
    }
}
