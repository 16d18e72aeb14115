/*
 * Carries one player's weapon action to clients as a server-to-client payload and keeps the
 * client-side cache that replays it. On the server, sync trims the runtime snapshot and sends it
 * to the owner, the observers registered through track, and any player that came near the blade
 * during an extended phase; track, untrack and forget maintain the two weak maps behind this. On
 * the client, accept keeps the newest payload per owner UUID, dropping exact repeats and older
 * samples. Each ClientState extends a timeline across samples of the same action and can chain the
 * previous action's return before the new one. presentations prunes entries from other dimensions
 * or stale ones.
 */
package com.telvibex.essence_ascendance.network;

import com.telvibex.essence_ascendance.equipment.EquipmentAppearance;
import com.telvibex.essence_ascendance.equipment.EquipmentTier;
import com.telvibex.essence_ascendance.equipment.EquipmentTierVisuals;
import com.telvibex.essence_ascendance.equipment.WeaponActionGeometry;
import com.telvibex.essence_ascendance.equipment.WeaponActionPresentation;
import com.telvibex.essence_ascendance.equipment.WeaponActionRuntime;
import com.telvibex.essence_ascendance.visual.ArmorEmission;

import dev.architectury.networking.NetworkManager;
import dev.architectury.platform.Platform;
import dev.architectury.utils.Env;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Record equality compares all five components, which accept relies on to drop an exact repeat of
 * the stored payload.
 */
public record WeaponActionStatePayload(
        Identifier dimension,
        int entityId,
        UUID owner,
        WeaponActionRuntime.Snapshot state,
        EquipmentAppearance appearance
) implements CustomPacketPayload {
    public static final Type<WeaponActionStatePayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("essence_ascendance", "weapon_action_state"));
    /**
     * The write and read lambdas must stay field-for-field in the same order and widths; mode,
     * phase and tier travel as enum ordinals, so both ends need the same enum constant order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WeaponActionStatePayload> CODEC = StreamCodec.of(
            (buffer, payload) -> {
                buffer.writeIdentifier(payload.dimension);
                buffer.writeVarInt(payload.entityId);
                buffer.writeUUID(payload.owner);
                WeaponActionRuntime.Snapshot s = payload.state;
                buffer.writeVarLong(s.actionId());
                buffer.writeEnum(s.mode());
                buffer.writeEnum(s.phase());
                buffer.writeVarLong(s.acceptedAt());
                buffer.writeVarLong(s.readyAt());
                buffer.writeVarLong(s.sampledAt());
                buffer.writeVarInt(s.selectedSlot());
                buffer.writeEnum(s.tier());
                buffer.writeDouble(s.range());
                // Each pose is eight doubles (64 bytes): pivot x, y, z, then yaw, pitch, tip
                // distance, sweep degrees and roll.
                writePose(buffer, s.previous());
                writePose(buffer, s.current());
                // Only the knots selected for the wire are written.
                List<WeaponActionGeometry.Knot> knots = WeaponActionPresentation.wireKnots(s.knots());
                buffer.writeVarInt(knots.size());
                for (WeaponActionGeometry.Knot knot : knots) {
                    buffer.writeDouble(knot.fraction());
                    writePose(buffer, knot.pose());
                }
                // The contact flag and entity are written after the knots, so the reader takes
                // them only once the knot loop is done.
                buffer.writeBoolean(s.physicalContact());
                buffer.writeVarInt(s.contactedEntity());
                buffer.writeInt(payload.appearance.baseRgb());
                buffer.writeInt(payload.appearance.accentRgb());
                buffer.writeVarInt(payload.appearance.emissionAlpha());
                },
                buffer -> {
                    Identifier dimension = buffer.readIdentifier();
                    int entity = buffer.readVarInt();
                    UUID owner = buffer.readUUID();
                    long id = buffer.readVarLong();
                    WeaponActionRuntime.Mode mode = buffer.readEnum(WeaponActionRuntime.Mode.class);
                    WeaponActionRuntime.Phase phase = buffer.readEnum(WeaponActionRuntime.Phase.class);
                    long accepted = buffer.readVarLong();
                    long ready = buffer.readVarLong();
                    long sampled = buffer.readVarLong();
                    int slot = buffer.readVarInt();
                    EquipmentTier tier = buffer.readEnum(EquipmentTier.class);
                    double range = buffer.readDouble();
                    var previous = readPose(buffer);
                    var current = readPose(buffer);
                    int count = buffer.readVarInt();
                    // Each knot takes 72 bytes (nine doubles); reject counts the buffer cannot hold.
                    if (count < 0 || count > 256 || count > buffer.readableBytes() / 72) {
                        throw new IllegalArgumentException("Invalid solved pose count");
                    }
                    List<WeaponActionGeometry.Knot> knots = new ArrayList<>(count);
                    for (int i = 0; i < count; i++) {
                        knots.add(new WeaponActionGeometry.Knot(buffer.readDouble(), readPose(buffer)));
                    }
                    // Java evaluates constructor arguments left to right, so the contact and
                    // appearance reads happen in wire order; moving them out of order would
                    // misread the buffer.
                    return new WeaponActionStatePayload(dimension, entity, owner,
                            new WeaponActionRuntime.Snapshot(id, mode, phase, accepted, ready, sampled, slot, tier,
                                    range, previous, current, knots, buffer.readBoolean(), buffer.readVarInt()),
                            new EquipmentAppearance(buffer.readInt(), buffer.readInt(), buffer.readVarInt()));
                });
    /**
     * Owner to observers registered through track; keys and inner sets are weak, so player objects
     * that are no longer referenced elsewhere drop out.
     */
    private static final Map<ServerPlayer, Set<ServerPlayer>> TRACKING = new WeakHashMap<>();
    /**
     * Observers that came within range of the blade during the current extended phase; they keep
     * receiving updates until that phase ends, even after moving away.
     */
    private static final Map<ServerPlayer, Set<ServerPlayer>> REACHED = new WeakHashMap<>();
    /**
     * Client-side cache keyed by owner UUID; entries leave only through presentations or
     * clearClient.
     */
    private static final java.util.Map<UUID, ClientState> CLIENT = new HashMap<>();

    /**
     * Derives the colours from the snapshot's tier alone, rather than from the item held.
     */
    public WeaponActionStatePayload(
            Identifier dimension, int entityId, UUID owner, WeaponActionRuntime.Snapshot state) {
        this(dimension, entityId, owner, state,
                new EquipmentAppearance(EquipmentTierVisuals.primaryRgb(state.tier()),
                        EquipmentTierVisuals.armorAccentRgb(state.tier()), ArmorEmission.alpha(state.tier())));
    }

    private static void writePose(RegistryFriendlyByteBuf buffer, WeaponActionGeometry.Pose pose) {
        buffer.writeDouble(pose.pivot().x); buffer.writeDouble(pose.pivot().y); buffer.writeDouble(pose.pivot().z);
        buffer.writeDouble(pose.yaw()); buffer.writeDouble(pose.pitch());
        buffer.writeDouble(pose.tipDistance()); buffer.writeDouble(pose.sweepDegrees()); buffer.writeDouble(pose.roll());
    }

    private static WeaponActionGeometry.Pose readPose(RegistryFriendlyByteBuf buffer) {
        return new WeaponActionGeometry.Pose(new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()),
                buffer.readDouble(), buffer.readDouble(), buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void init() {
        // The payload type is registered only when Platform reports a server environment.
        if (Platform.getEnvironment() == Env.SERVER) {
            NetworkManager.registerS2CPayloadType(TYPE, CODEC);
        }
    }

    public static void sync(ServerPlayer owner) {
        // With no active snapshot, nothing is sent and REACHED is left untouched.
        WeaponActionRuntime.Snapshot source = WeaponActionRuntime.snapshot(owner);
        if (source == null) return;
        // Trimming here makes the near tests below use the same knots that clients will receive.
        List<WeaponActionGeometry.Knot> knots = WeaponActionPresentation.wireKnots(source.knots());
        WeaponActionRuntime.Snapshot state = new WeaponActionRuntime.Snapshot(source.actionId(), source.mode(),
                source.phase(), source.acceptedAt(), source.readyAt(), source.sampledAt(), source.selectedSlot(),
                source.tier(), source.range(), source.previous(), source.current(), knots, source.physicalContact(),
                source.contactedEntity());
        // Copied so that adding the owner and reached players does not alter the stored TRACKING
        // set.
        Set<ServerPlayer> recipients = new HashSet<>(TRACKING.getOrDefault(owner, Set.of()));
        recipients.add(owner);
        Set<ServerPlayer> reached = REACHED.computeIfAbsent(owner, p -> Collections.newSetFromMap(new WeakHashMap<>()));
        if (WeaponActionPresentation.extended(state.phase())) {
            // View distance is in chunks, so this is that many 16-block chunks plus one more; a
            // view distance of 10 gives 176 blocks.
            double radius = owner.level().getServer().getPlayerList().getViewDistance() * 16.0 + 16.0;
            for (ServerPlayer observer : owner.level().players()) {
                if (near(state, observer.getEyePosition(), radius)) reached.add(observer);
            }
        }
        recipients.addAll(reached);
        for (ServerPlayer observer : recipients) {
            // Recipients in another dimension are skipped, including reached ones left behind by a
            // dimension change.
            if (observer.level() == owner.level()) send(owner, observer, state);
        }
        // REACHED is cleared only after the non-extended state has been sent, so players reached
        // during the phase also get its closing update.
        if (!WeaponActionPresentation.extended(state.phase())) REACHED.remove(owner);
    }

    /**
     * Projects the viewer onto each knot's pivot-to-tip segment and compares squared distances.
     * Example: pivot (0,0,0), tip (2,0,0), viewer (5,3,0) gives dot 10 over length² 4, so t = 2.5
     * clamped to 1; the closest point is (2,0,0) and the distance² is 18, within radius 5 (25). A
     * zero-length blade tests the pivot, and no knots returns false.
     */
    public static boolean near(WeaponActionRuntime.Snapshot state, Vec3 viewer, double radius) {
        for (WeaponActionGeometry.Knot knot : state.knots()) {
            var pose = knot.pose();
            Vec3 axis = pose.tip().subtract(pose.pivot());
            double t = axis.lengthSqr() == 0 ? 0 : Math.clamp(viewer.subtract(pose.pivot()).dot(axis)
                    / axis.lengthSqr(), 0, 1);
            if (viewer.distanceToSqr(pose.pivot().add(axis.scale(t))) <= radius * radius) return true;
        }
        return false;
    }

    private static void send(ServerPlayer owner, ServerPlayer recipient, WeaponActionRuntime.Snapshot state) {
        // Skips recipients with no open connection or whose client cannot receive this payload
        // type.
        if (recipient.connection == null || !recipient.connection.isAcceptingMessages()
                || !NetworkManager.canPlayerReceive(recipient, TYPE)) return;
        // Appearance is resolved from the owner's current main-hand item on every send, not taken
        // from the snapshot.
        NetworkManager.sendToPlayer(recipient, new WeaponActionStatePayload(owner.level().dimension().identifier(),
                owner.getId(), owner.getUUID(), state,
                EquipmentAppearance.resolve(owner, owner.getMainHandItem())));
    }

    /**
     * Sends the current state right away, so a new observer does not wait for the next sync.
     */
    public static void track(ServerPlayer owner, ServerPlayer observer) {
        TRACKING.computeIfAbsent(owner, p -> Collections.newSetFromMap(new WeakHashMap<>())).add(observer);
        WeaponActionRuntime.Snapshot state = WeaponActionRuntime.snapshot(owner);
        if (state != null) send(owner, observer, state);
    }

    /**
     * Only the tracking set changes; an observer already in REACHED keeps receiving updates until
     * the extended phase ends.
     */
    public static void untrack(ServerPlayer owner, ServerPlayer observer) {
        Set<ServerPlayer> set = TRACKING.get(owner);
        if (set != null) set.remove(observer);
    }

    public static void forget(ServerPlayer owner) {
        TRACKING.remove(owner);
        REACHED.remove(owner);
    }

    public static void accept(Player owner, WeaponActionRuntime.Snapshot state) {
        // Wraps a locally produced snapshot and stamps it with the level's game time as its
        // receipt time.
        accept(new WeaponActionStatePayload(owner.level().dimension().identifier(), owner.getId(), owner.getUUID(),
                state, EquipmentAppearance.resolve(owner, owner.getMainHandItem())), owner.level().getGameTime());
    }

    /**
     * Returns true only when the payload replaces the cached one. Within one dimension, a lower
     * actionId, or the same id with an earlier sampledAt, is dropped: with action 7 sampled at 100
     * stored, 7 at 95 is rejected while 8 at 0 is kept. A payload from another dimension always
     * replaces the cached one.
     */
    public static boolean accept(WeaponActionStatePayload payload, long now) {
        ClientState previous = CLIENT.get(payload.owner());
        WeaponActionRuntime.Snapshot state = payload.state();
        if (previous != null && previous.payload.equals(payload)) return false;
        if (previous != null && previous.payload.dimension().equals(payload.dimension())
                && (state.actionId() < previous.state().actionId() || (state.actionId() == previous.state().actionId()
                        && state.sampledAt() < previous.state().sampledAt()))) return false;
        // The replaced state is handed over so the new ClientState can extend or chain its
        // timeline.
        CLIENT.put(payload.owner(), new ClientState(payload, now, previous));
        return true;
    }

    public static Collection<ClientState> presentations(Identifier dimension, long now) {
        // Drops entries from other dimensions and those received more than 40 ticks before now,
        // then returns the map's live values view.
        CLIENT.values().removeIf(s -> !s.payload.dimension().equals(dimension) || now - s.receivedAt > 40);
        return CLIENT.values();
    }

    public static ClientState presentation(Player owner) {
        ClientState state = CLIENT.get(owner.getUUID());
        // An entry from another dimension yields null here but stays cached.
        return state != null && state.payload.dimension().equals(owner.level().dimension().identifier()) ? state : null;
    }

    public static ClientState presentation(UUID owner) {
        // Unlike the Player overload, this does no dimension check.
        return CLIENT.get(owner);
    }

    public static WeaponActionRuntime.Snapshot clientState(Player owner) {
        ClientState s = presentation(owner);
        return s == null ? null : s.state();
    }

    public static float readiness(Player player, float partialTick) {
        ClientState cached = presentation(player);
        if (cached == null) return 1.0F;
        // Estimates the current sample time as sampledAt plus ticks since receipt plus the partial
        // tick: sampled at 500, received at 1000, now 1003 with partial 0.5 gives 503.5. With
        // nothing cached, the weapon counts as fully ready.
        return cached.state().readiness(cached.state().sampledAt() + player.level().getGameTime()
                - cached.receivedAt + partialTick);
    }

    public static void clearClient() {
        CLIENT.clear();
    }

    public static final class ClientState {
        private final WeaponActionStatePayload payload;
        private final long receivedAt;
        private final WeaponActionPresentation.Timeline timeline;
        /**
         * Timeline of the earlier action whose return is still being shown; it is dropped once the
         * new timeline reaches prepareAt.
         */
        private WeaponActionPresentation.Timeline preceding;

        private ClientState(WeaponActionStatePayload payload, long receivedAt, ClientState previous) {
            this.payload = payload;
            this.receivedAt = receivedAt;
            // For the same action in the same dimension, the timeline object is shared and mutated
            // in place, so the old and new states see the added sample.
            if (previous != null && previous.payload.dimension().equals(payload.dimension())
                    && previous.state().actionId() == payload.state().actionId()) {
                this.timeline = previous.timeline;
                timeline.add(payload.state());
                this.preceding = previous.preceding;
            } else {
                // Chains only in the same dimension and slot, when the earlier action was not
                // cancelled and its return finished by the time the new action was accepted.
                boolean continueReturn = previous != null && previous.payload.dimension().equals(payload.dimension())
                        && previous.state().selectedSlot() == payload.state().selectedSlot()
                        && previous.state().phase() != WeaponActionRuntime.Phase.CANCELLED
                        && previous.timeline.returnAt() <= payload.state().acceptedAt();
                this.preceding = continueReturn ? previous.timeline : null;
                // The new timeline is given the earlier return time when chaining, otherwise
                // negative infinity.
                this.timeline = new WeaponActionPresentation.Timeline(payload.state(), receivedAt,
                        continueReturn ? previous.timeline.returnAt() : Double.NEGATIVE_INFINITY);
            }
        }
        public WeaponActionStatePayload payload() { return payload; }
        public long receivedAt() { return receivedAt; }
        public WeaponActionRuntime.Snapshot state() { return payload.state(); }
        /**
         * Before prepareAt, frames come from the preceding timeline at the same time; once
         * prepareAt is reached, preceding is cleared for good, so an earlier time later does not
         * bring it back.
         */
        public WeaponActionPresentation.Frame frame(long now, float partial) {
            WeaponActionPresentation.Frame frame = timeline.frame(now, partial);
            if (preceding != null) {
                if (frame.time() < timeline.prepareAt()) return preceding.frameAt(frame.time());
                preceding = null;
            }
            return frame;
        }
        /**
         * Each of these three accessors builds a fresh frame, so the first call can already clear
         * preceding for the ones after it.
         */
        public WeaponActionGeometry.Pose pose(long now, float partial) { return frame(now, partial).pose(); }
        public WeaponActionRuntime.Phase phase(long now, float partial) { return frame(now, partial).phase(); }
        public double time(long now, float partial) { return frame(now, partial).time(); }
        public double retractAt() { return timeline.retractAt(); }
    }
}
