/*
 * Moves essence from crucible sources to two kinds of receivers, players who claim a channel and
 * infusers linked to a crucible, through one ConcurrentChannelScheduler per server, created on
 * first use and kept in a shared static map. A source is registered with a rate supplier and a
 * loaded check. Each receiver is registered with a consumer whose valid, demand, ratePerSecond and
 * deliver callbacks the scheduler calls when it ticks after each server tick. Query methods read
 * the sessions back to report players, transfer totals and a ChannelReason, and stop or remove
 * methods drop sessions. init must run before any ticking happens, and clear discards a server's
 * state once it stops.
 */
package com.telvibex.essence_ascendance.crucible;

import com.telvibex.essence_ascendance.data.EssenceSavedData;
import com.telvibex.essence_ascendance.data.PlayerEssenceData;
import com.telvibex.essence_ascendance.infuser.EssenceInfuserBlockEntity;
import com.telvibex.essence_ascendance.machine.MachineLink;
import com.telvibex.essence_ascendance.team.MembershipAuthority;

import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.TickEvent;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class EssenceCrucibleChannelService {
    /**
     * Keyed by server object identity. scheduler() adds entries lazily and clear() removes them;
     * methods that use SERVERS.get instead never create a scheduler.
     */
    private static final Map<MinecraftServer, ConcurrentChannelScheduler<MachineLink.Source, Receiver>> SERVERS = new IdentityHashMap<>();
    /**
     * Guards init so that repeated calls cannot register the tick and stop handlers twice, which
     * would tick each scheduler twice per server tick.
     */
    private static boolean initialized;

    private EssenceCrucibleChannelService() {
    }

    public static void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        TickEvent.SERVER_POST.register(server -> tick(server, server.getTickCount()));
        LifecycleEvent.SERVER_STOPPED.register(EssenceCrucibleChannelService::clear);
    }

    /**
     * Throws unless called on the server thread, then returns this server's scheduler, creating an
     * empty one the first time.
     */
    private static ConcurrentChannelScheduler<MachineLink.Source, Receiver> scheduler(MinecraftServer server) {
        if (!server.isSameThread()) {
            throw new IllegalStateException("Channel scheduling requires the server thread");
        }
        return SERVERS.computeIfAbsent(server, ignored -> new ConcurrentChannelScheduler<>());
    }

    /**
     * A machine's channel identity is its dimension identifier plus its block position, so two
     * block entity instances at the same spot share one address.
     */
    private static MachineLink.Source address(BlockEntity machine) {
        return new MachineLink.Source(machine.getLevel().dimension().identifier(), machine.getBlockPos());
    }

    /**
     * True only for a live block entity in a loaded chunk of a ServerLevel that is still the
     * instance stored at its position, so a replaced block entity at the same address fails.
     */
    private static boolean loaded(BlockEntity machine) {
        return machine.getLevel() instanceof ServerLevel level
                && !machine.isRemoved()
                && level.hasChunkAt(machine.getBlockPos())
                && level.getBlockEntity(machine.getBlockPos()) == machine;
    }

    /**
     * The rate supplier yields 0 while the source has no funding actor, otherwise the structure's
     * transfer rate per second; both suppliers are lambdas, so they read the source's state each
     * time they are invoked.
     */
    public static void sourceLoaded(EssenceCrucibleBlockEntity source) {
        if (source.getLevel() instanceof ServerLevel level) {
            scheduler(level.getServer()).source(address(source), source,
                    () -> source.fundingActor() == null ? 0L : source.structureStats().transferRatePerSecond(),
                    () -> loaded(source));
        }
    }

    /**
     * Returns false without touching the scheduler when the player may not channel this source.
     * The binding revision is captured now, so any later rebinding of the crucible makes valid()
     * fail; a null result from registerExclusive counts as a failed claim.
     */
    static boolean claim(ServerPlayer player, EssenceCrucibleBlockEntity source) {
        if (!source.validPlayerChannel(player)) {
            return false;
        }
        sourceLoaded(source);
        var scheduler = scheduler(player.level().getServer());
        long binding = source.machineBinding().revision();
        return scheduler.registerExclusive(address(source), new Receiver(player.getUUID(), null), player,
                binding, new ConcurrentChannelScheduler.Consumer() {
            // Cache keys for demand(): the reservoir revision, nexus revision and selection mask
            // from the last recomputation, starting at -1 until the first one.
            private long moneyRevision = -1L;
            private long personalRevision = -1L;
            private long cachedDemand;
            private int selection = -1;

            @Override
            public boolean valid() {
                // Session stays valid only while the source is loaded, its binding revision
                // matches the one captured at claim time and the player is still allowed to
                // channel it.
                return loaded(source)
                        && source.machineBinding().revision() == binding
                        && source.validPlayerChannel(player);
            }

            @Override
            public long demand() {
                EssenceSavedData saved = EssenceSavedData.get(player.level().getServer());
                PlayerEssenceData data = saved.getPlayerData(player.getUUID());
                long money = saved.reservoirs().revision();
                long personal = data.nexusRevision();
                int mask = data.crucibleChannelSelection();
                // Recompute only when the reservoir, nexus or selection state has changed.
                if (money != moneyRevision || personal != personalRevision || mask != selection) {
                    cachedDemand = source.playerChannelDemand(player);
                    moneyRevision = money;
                    personalRevision = personal;
                    selection = mask;
                }
                return cachedDemand;
            }

            @Override
            public long ratePerSecond() {
                // Reports -1 instead of a throughput, unlike the infuser consumer, which returns
                // its infusion throughput per second.
                return -1L;
            }

            @Override
            public long deliver(long grant) {
                // Re-checks validity at delivery time, so a grant reaching a stale session
                // delivers nothing and reports 0.
                return valid() ? source.deliverPlayer(player, grant) : 0L;
            }
        }) != null;
    }

    /**
     * Registers the infuser as a machine receiver of this source. Validity ties the session to the
     * infuser's channel revision and the source's binding revision captured here, and it also
     * requires the infuser to still link to this source's address, so relinking or rebinding
     * either machine ends the session.
     */
    public static void registerInfuser(EssenceInfuserBlockEntity infuser, EssenceCrucibleBlockEntity source) {
        if (!(infuser.getLevel() instanceof ServerLevel level)) {
            return;
        }
        sourceLoaded(source);
        var scheduler = scheduler(level.getServer());
        long revision = infuser.channelRevision(), binding = source.machineBinding().revision();
        scheduler.register(address(source), new Receiver(null, address(infuser)), infuser, revision,
                new ConcurrentChannelScheduler.Consumer() {
                    @Override
                    public boolean valid() {
                        return loaded(infuser) && loaded(source) && infuser.channelRevision() == revision
                                && source.machineBinding().revision() == binding
                                && address(source).equals(infuser.linkedSource());
                    }

                    @Override
                    public long demand() {
                        return infuser.channelDemand();
                    }

                    @Override
                    public long ratePerSecond() {
                        return infuser.infusionThroughputPerSecond();
                    }

                    @Override
                    public long deliver(long grant) {
                        return valid() ? infuser.deliverChannelGrant(grant) : 0L;
                    }
                });
    }

    /**
     * Returns an empty list when the scheduler no longer holds this instance as the current source
     * for its address; otherwise keeps this source's sessions and maps each to its receiver's
     * player UUID, dropping infuser receivers, whose player is null.
     */
    public static List<UUID> players(EssenceCrucibleBlockEntity source) {
        if (!(source.getLevel() instanceof ServerLevel level)) {
            return List.of();
        }
        var key = address(source);
        if (!scheduler(level.getServer()).sourceCurrent(key, source)) {
            return List.of();
        }
        return scheduler(level.getServer()).sessions().stream()
                .filter(session -> session.key().source().equals(key))
                .map(session -> session.key().receiver().player())
                .filter(Objects::nonNull)
                .toList();
    }
    /**
     * True if any infuser session on this source currently has positive demand according to the
     * scheduler. Unlike the checks below, this uses scheduler(), so it creates a scheduler when
     * none exists.
     */
    public static boolean supplyingInfuser(EssenceCrucibleBlockEntity source) {
        if (!(source.getLevel() instanceof ServerLevel level)) {
            return false;
        }
        var scheduler = scheduler(level.getServer());
        return scheduler.sessions().stream().anyMatch(session -> session.key().source().equals(address(source))
                && session.key().receiver().machine() != null
                && scheduler.demand(session) > 0L);
    }

    /**
     * Uses SERVERS.get, so it never creates a scheduler. It requires this instance to be the
     * current source and at least one infuser session on it with a positive transferred amount.
     */
    public static boolean transferringToInfuser(EssenceCrucibleBlockEntity source) {
        if (!(source.getLevel() instanceof ServerLevel level)) {
            return false;
        }
        var scheduler = SERVERS.get(level.getServer());
        return scheduler != null
                && scheduler.sourceCurrent(address(source), source)
                && scheduler.sessions().stream().anyMatch(session -> session.key().source().equals(address(source))
                        && session.key().receiver().machine() != null
                        && scheduler.transferred(session) > 0L);
    }

    /**
     * Returns 0 when the infuser has no linked source or no scheduler exists yet. Otherwise it
     * looks up the session keyed by the linked source address and this infuser's machine receiver.
     */
    public static long transferred(EssenceInfuserBlockEntity infuser) {
        if (!(infuser.getLevel() instanceof ServerLevel level) || infuser.linkedSource() == null) {
            return 0L;
        }
        var scheduler = SERVERS.get(level.getServer());
        return scheduler == null ? 0L : scheduler.transferred(infuser.linkedSource(),
                new Receiver(null, address(infuser)), infuser);
    }

    /**
     * The lookup needs the live ServerPlayer, so an offline player reports 0 even if a session for
     * their UUID still exists.
     */
    public static long transferred(EssenceCrucibleBlockEntity source, UUID player) {
        if (!(source.getLevel() instanceof ServerLevel level)) {
            return 0L;
        }
        var scheduler = SERVERS.get(level.getServer());
        if (scheduler == null || !scheduler.sourceCurrent(address(source), source)) {
            return 0L;
        }
        ServerPlayer recipient = level.getServer().getPlayerList().getPlayer(player);
        return recipient == null ? 0L : scheduler.transferred(address(source),
                new Receiver(player, null), recipient);
    }

    /**
     * Delegates to players(), so it is also false when this instance is not the current source.
     */
    public static boolean isChanneling(EssenceCrucibleBlockEntity source, UUID player) {
        return players(source).contains(player);
    }
    /**
     * Counts this source's sessions and the consuming ones, then picks a reason in priority order:
     * authorization, empty selection, zero demand, then sharing. For example, with three sessions
     * of which two are consuming and the player's own demand positive, the result is
     * SHARING_BANDWIDTH with registered 3 and consuming 2.
     */
    public static ChannelFeedback feedback(EssenceCrucibleBlockEntity source, UUID player) {
        if (!(source.getLevel() instanceof ServerLevel level)) return new ChannelFeedback(0, 0, 0, 0, ChannelReason.SOURCE_UNAVAILABLE);
        var scheduler = scheduler(level.getServer());
        var sessions = scheduler.sessions().stream().filter(session -> session.key().source().equals(address(source))).toList();
        int consuming = (int) sessions.stream().filter(session -> scheduler.feedback(session).consuming()).count();
        var own = sessions.stream().filter(session -> player.equals(session.key().receiver().player())).findFirst().orElse(null);
        // A player with no session on this source gets STOPPED with zero allocation and transfer,
        // while the source-wide counts are still reported.
        if (own == null) return new ChannelFeedback(sessions.size(), consuming, 0, 0, ChannelReason.STOPPED);
        var data = EssenceSavedData.get(level.getServer()).getPlayerData(player);
        ServerPlayer live = level.getServer().getPlayerList().getPlayer(player);
        var feedback = scheduler.feedback(own);
        final ChannelReason reason;
        if (live == null || !source.validPlayerChannel(live)) reason = ChannelReason.AUTHORIZATION_REVOKED;
        else if (data.crucibleChannelSelection() == 0) reason = ChannelReason.NO_SELECTION;
        else if (scheduler.demand(own) == 0L) {
            // With zero demand, any selected essence whose available amount is below
            // Long.MAX_VALUE gives WAITING_ESSENCE; if every selected essence is at
            // Long.MAX_VALUE, the reason is RECEIVER_CAPPED.
            boolean stock = false;
            for (int index = 0; index < EssenceCrucibleEssences.ORDERED.size(); index++) if (CrucibleChannelSelection.selected(data.crucibleChannelSelection(), index) && data.getAvailable(EssenceCrucibleEssences.ORDERED.get(index)) < Long.MAX_VALUE) stock = true;
            reason = stock ? ChannelReason.WAITING_ESSENCE : ChannelReason.RECEIVER_CAPPED;
        } else reason = consuming > 1 ? ChannelReason.SHARING_BANDWIDTH : ChannelReason.RECEIVING;
        return new ChannelFeedback(sessions.size(), consuming, feedback.allocated(), feedback.transferred(), reason);
    }

    /**
     * An infuser without its own session still gets a reason, with allocation and transfer taken
     * from an all-zero Feedback. Team readiness is checked first, then operator validity, and only
     * after that is the infuser's status code mapped.
     */
    public static ChannelFeedback feedback(EssenceInfuserBlockEntity infuser) {
        if (!(infuser.getLevel() instanceof ServerLevel level) || infuser.linkedSource() == null) return new ChannelFeedback(0, 0, 0, 0, ChannelReason.SOURCE_UNAVAILABLE);
        var scheduler = scheduler(level.getServer());
        var sessions = scheduler.sessions().stream().filter(session -> session.key().source().equals(infuser.linkedSource())).toList();
        int consuming = (int) sessions.stream().filter(session -> scheduler.feedback(session).consuming()).count();
        var own = sessions.stream().filter(session -> address(infuser).equals(session.key().receiver().machine())).findFirst().orElse(null);
        var feedback = own == null ? new ConcurrentChannelScheduler.Feedback(0, 0, 0, false) : scheduler.feedback(own);
        var saved = EssenceSavedData.get(level.getServer());
        final ChannelReason reason;
        if (!MembershipAuthority.ready(saved.reservoirs().readiness())) reason = ChannelReason.AUTHORIZATION_UNRESOLVED;
        else if (infuser.machineBinding().operator() != null && !infuser.machineBinding().operatorValid(saved)) reason = ChannelReason.AUTHORIZATION_REVOKED;
        else if (infuser.statusCode() == 5 && infuser.infusionThroughputPerSecond() == 0L) reason = ChannelReason.RECEIVER_CAPPED;
        else reason = switch (infuser.statusCode()) {
            case 1 -> ChannelReason.SOURCE_UNAVAILABLE;
            case 3 -> ChannelReason.WAITING_ESSENCE;
            case 4 -> ChannelReason.OUTPUT_BLOCKED;
            case 5 -> consuming > 1 ? ChannelReason.SHARING_BANDWIDTH : ChannelReason.RECEIVING;
            case 15 -> ChannelReason.INVALID_RECIPIENT;
            case 16 -> ChannelReason.SHARING_BANDWIDTH;
            default -> ChannelReason.STOPPED;
        };
        return new ChannelFeedback(sessions.size(), consuming, feedback.allocated(), feedback.transferred(), reason);
    }

    /**
     * Lists the player's sessions whose source resolves to a loaded crucible that still accepts
     * the player, each with its session generation and feedback; sessions that fail any check are
     * skipped, not removed. The result is an unmodifiable copy.
     */
    public static List<PlayerLink> links(ServerPlayer player) {
        var scheduler = SERVERS.get(player.level().getServer());
        if (scheduler == null) return List.of();
        List<PlayerLink> result = new ArrayList<>();
        for (var session : scheduler.sessions()) {
            if (!player.getUUID().equals(session.key().receiver().player())) continue;
            var address = session.key().source();
            ServerLevel level = player.level().getServer().getLevel(ResourceKey.create(Registries.DIMENSION, address.dimension()));
            if (level == null || !level.hasChunkAt(address.pos()) || !(level.getBlockEntity(address.pos()) instanceof EssenceCrucibleBlockEntity source) || !source.validPlayerChannel(player)) continue;
            result.add(new PlayerLink(address, session.generation(), feedback(source, player.getUUID())));
        }
        return List.copyOf(result);
    }


    /**
     * Scans every server's scheduler; a null UUID is treated as not channeling.
     */
    public static boolean isChanneling(UUID player) {
        return player != null && SERVERS.values().stream().anyMatch(scheduler -> scheduler.sessions().stream().anyMatch(session -> player.equals(session.key().receiver().player())));
    }
    /**
     * Does nothing unless this instance is the current source, then removes every session from
     * this source whose receiver is the given player.
     */
    public static void stop(EssenceCrucibleBlockEntity source, UUID player) {
        if (!(source.getLevel() instanceof ServerLevel level)) return;
        var scheduler = scheduler(level.getServer());
        if (!scheduler.sourceCurrent(address(source), source)) return;
        for (var session : scheduler.sessions()) {
            if (session.key().source().equals(address(source)) && player.equals(session.key().receiver().player())) {
                scheduler.remove(session);
            }
        }
    }

    /**
     * players() returns a list built before any removal, so each stop call works from that fixed
     * list of UUIDs.
     */
    public static void stopPlayers(EssenceCrucibleBlockEntity source) {
        for (UUID player : players(source)) {
            stop(source, player);
        }
    }

    /**
     * Drops all of this player's sessions on every source of this server through one receiver-wide
     * removal; does nothing if no scheduler was created.
     */
    public static void stopForPlayer(ServerPlayer player) {
        var scheduler = SERVERS.get(player.level().getServer());
        if (scheduler == null) {
            return;
        }
        scheduler.removeReceiver(new Receiver(player.getUUID(), null), player);
    }

    /**
     * Removes every session whose receiver is this infuser's address, without creating a
     * scheduler.
     */
    public static void removeInfuser(EssenceInfuserBlockEntity infuser) {
        if (!(infuser.getLevel() instanceof ServerLevel level)) {
            return;
        }
        var scheduler = SERVERS.get(level.getServer());
        if (scheduler == null) {
            return;
        }
        scheduler.removeReceiver(new Receiver(null, address(infuser)), infuser);
    }

    /**
     * Unlike the receiver removals, this goes through scheduler(), so it requires the server
     * thread and may create an empty scheduler.
     */
    public static void removeSource(EssenceCrucibleBlockEntity source) {
        if (source.getLevel() instanceof ServerLevel level) {
            scheduler(level.getServer()).removeSource(address(source), source);
        }
    }

    /**
     * No-op for servers that never created a scheduler, so idle servers pay only a map lookup per
     * tick.
     */
    public static void tick(MinecraftServer server, long tick) {
        var scheduler = SERVERS.get(server);
        if (scheduler != null) {
            scheduler.tick(tick);
        }
    }

    /**
     * Drops the server's scheduler so that a later server instance starts with no sessions.
     */
    public static void clear(MinecraftServer server) {
        SERVERS.remove(server);
    }

    /**
     * registered is the number of sessions on the source and consuming is how many of them the
     * scheduler reports as consuming; allocated and actual come from the receiver's own session
     * feedback, or are 0 when it has none.
     */
    public record ChannelFeedback(int registered, int consuming, long allocated, long actual, ChannelReason reason) {
    }
    public record Receiver(UUID player, MachineLink.Source machine) {
        // Exactly one of player or machine identifies the receiver.
        public Receiver {
            // Parsed as (player == null) == (machine == null), so both null or both set throws;
            // for example, Receiver(uuid, null) passes and Receiver(null, null) fails.
            if (player == null == (machine == null)) {
                throw new IllegalArgumentException("One receiver identity required");
            }
        }
    }

    /**
     * Pairs a source address with the session generation and the player's current feedback on that
     * source.
     */
    public record PlayerLink(MachineLink.Source source, long generation, ChannelFeedback feedback) {
    }
}
