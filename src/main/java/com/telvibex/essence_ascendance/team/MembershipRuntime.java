/*
 * Runs one membership session per Minecraft server that decides whether the built-in native teams
 * or an optional external provider governs saved membership. It also keeps that decision in step
 * with live provider state for the server's life. init discovers installed providers once and
 * hooks lifecycle and tick events, and loading the overworld starts a session. Sessions are
 * created or replaced only through connect. Each started tick may capture a provider roster and
 * feed it to settlement, or, during an administrator-prepared authority change, wait for two
 * identical normalized rosters before issuing an activation receipt. Provider failures switch to
 * native teams with saved ownership preserved, and the admin commands prepare, activate, cancel
 * and reconcile through the same session map.
 */
package com.telvibex.essence_ascendance.team;

import com.telvibex.essence_ascendance.EssenceAscendance;
import com.telvibex.essence_ascendance.balance.engine.OptionalIntegration;
import com.telvibex.essence_ascendance.balance.engine.ProviderReadiness;
import com.telvibex.essence_ascendance.data.EssenceSavedData;

import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.TickEvent;
import dev.architectury.platform.Platform;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

/**
 * All state is static, and the event callbacks and admin commands reach the current Session only
 * through SESSIONS.
 */
public final class MembershipRuntime {
    /**
     * Keyed by object identity, not equals, so each server instance has its own entry; it lives
     * from overworld load until SERVER_STOPPED, and connect overwrites it whenever the authority
     * or blocked flag changes.
     */
    private static final Map<MinecraftServer, Session> SESSIONS = new IdentityHashMap<>();
    /**
     * Empty until init runs, so lookups return null before then; afterwards it holds the adapters
     * discovered for the loaded mod versions.
     */
    private static Map<MembershipAuthority, MembershipProviders.Installed> providers = Map.of();

    private MembershipRuntime() {
    }

    public static void init() {
        Map<String, String> mods = new HashMap<>();
        // Only mods named by provider entries or their audited version tuples are checked, each
        // once. A mod that is not loaded is left out of the version map.
        MembershipProviders.entries().stream().flatMap(entry -> Stream.concat(Stream.of(entry.modId()),
                entry.versions().stream().flatMap(tuple -> tuple.keySet().stream()))).distinct()
                .forEach(id -> { if (Platform.isModLoaded(id)) mods.put(id, Platform.getMod(id).getVersion()); });
        // Discovery receives the loader name and invalidate as its change callback, so provider
        // events later reach whichever session is live for that server.
        providers = MembershipProviders.discover(mods,
                Platform.isFabric() ? "fabric" : Platform.isModLoaded("neoforge") ? "neoforge" : "unsupported",
                MembershipRuntime::invalidate);
        LifecycleEvent.SERVER_LEVEL_LOAD.register(state -> {
            ServerLevel level = (ServerLevel) state;
            // Only the overworld starts a session, and start also ignores a server that already
            // has one, so other dimension loads do nothing.
            if (level == level.getServer().overworld()) start(level.getServer());
        });
        // Until this event the session has started false and tick does nothing; the capture
        // schedule is invalidated at the same moment.
        LifecycleEvent.SERVER_STARTED.register(state -> {
            Session session = SESSIONS.get(state);
            if (session != null) {
                session.started = true;
                session.schedule.invalidate();
            }
        });
        TickEvent.SERVER_PRE.register(MembershipRuntime::tick);
        // Clearing started stops tick work, and the reservoirs are paused with a NOT_READY status
        // for the shutdown.
        LifecycleEvent.SERVER_STOPPING.register(state -> {
            Session session = SESSIONS.get(state);
            if (session != null) {
                session.started = false;
                session.saved.reservoirs().pause(status("Server shutting down"));
            }
        });
        // The session is dropped only after the server has stopped; the no-op probe replaces the
        // closure that captured this session and server.
        LifecycleEvent.SERVER_STOPPED.register(state -> {
            Session session = SESSIONS.remove(state);
            if (session != null) session.saved.membershipProbe(ignored -> { });
        });
    }

    /**
     * Returns null for an authority without a discovered adapter, and for every authority before
     * init.
     */
    public static MembershipProviders.Installed provider(MembershipAuthority authority) {
        return providers.get(authority);
    }

    /**
     * A pending or blocked authority change outranks everything. By operator precedence the next
     * test is (session present and not started) or readiness NOT_READY, so a missing session still
     * yields INITIALIZING when the resolution itself is not ready; otherwise the resolution's own
     * state name is returned.
     */
    public static String interfaceState(MinecraftServer server, MembershipResolution resolution) {
        Session session = SESSIONS.get(server);
        if (session != null && (session.blocked || session.preparation != null)) return "AUTHORITY_CHANGE_REQUIRED";
        if (session != null && !session.started
                || resolution.readiness().status() == ProviderReadiness.Status.NOT_READY) return "INITIALIZING";
        return resolution.state().name();
    }

    /**
     * Pauses issued here use this NOT_READY form with the fixed version label stage-4; only failed
     * builds a FAILED readiness.
     */
    private static ProviderReadiness status(String detail) {
        return new ProviderReadiness(ProviderReadiness.Status.NOT_READY, "stage-4", detail);
    }

    /**
     * When the persisted authority is native and a fallback is recorded, the system property is
     * ignored and AUTO is judged with native as the established authority. Otherwise the property
     * essence.membershipAuthority, defaulting to auto, is weighed against the established
     * authority.
     */
    private static MembershipAuthority.Decision decision(EssenceSavedData saved) {
        if (saved.membershipAuthority() == MembershipAuthority.NATIVE && saved.hasMembershipFallback()) {
            return MembershipAuthority.select(MembershipAuthority.Selection.AUTO, MembershipAuthority.NATIVE,
                    MembershipProviders.statuses(providers));
        }
        return MembershipAuthority.select(
                MembershipAuthority.selection(System.getProperty("essence.membershipAuthority", "auto")),
                saved.establishedMembershipAuthority(), MembershipProviders.statuses(providers));
    }

    /**
     * Runs once per server; a second call is ignored while a session is present.
     */
    private static void start(MinecraftServer server) {
        if (SESSIONS.containsKey(server)) return;
        EssenceSavedData saved = EssenceSavedData.get(server);
        try {
            MembershipAuthority.Decision decision = decision(saved);
            // Only a decision that needs no admin change is persisted as established; otherwise
            // the persisted authority stays and the session is connected blocked.
            if (!decision.authorityChangeRequired()) saved.establishMembershipAuthority(decision.authority());
            connect(server, saved, decision.authorityChangeRequired());
            // Pausing after connect leaves the reservoirs stopped, with the prepare and activate
            // instructions as the detail.
            if (decision.authorityChangeRequired()) saved.reservoirs().pause(status("Requested " + decision.authority().id()
                    + " differs from persisted " + saved.membershipAuthority().id()
                    + "; use /essence admin membership prepare <provider> then activate <token>"));
            EssenceAscendance.LOGGER.info("Membership authority {}: {}", saved.membershipAuthority().id(),
                    saved.reservoirs().readiness());
        } catch (IllegalArgumentException failure) {
            connect(server, saved, true);
            saved.reservoirs().pause(status(failure.getMessage()));
            OptionalIntegration.warn("membership selection", failure.getMessage());
        }
    }

    /**
     * Builds a fresh Session and overwrites the map entry, so any previous preparation, notice,
     * pending failure, schedule and settlement state are discarded; callers that must keep started
     * or observations copy them onto the replacement afterwards.
     */
    private static void connect(MinecraftServer server, EssenceSavedData saved, boolean blocked) {
        MembershipProviders.Installed installed = providers.get(saved.membershipAuthority());
        Session session = new Session(saved, installed == null ? null : installed.provider(), blocked);
        SESSIONS.put(server, session);
        // Each member check is skipped while preparing, blocked, without an adapter, or while
        // reservoirs are not ready.
        saved.membershipProbe(member -> {
            if (session.preparation != null || session.blocked || session.provider == null
                    || !MembershipAuthority.ready(saved.reservoirs().readiness())) return;
            OptionalIntegration.Attempt<Boolean> attempt = OptionalIntegration.attempt("membership",
                    "live authorization probe", () -> session.provider.isCurrent(server, member,
                            saved.reservoirs().settledTeam(member)));
            // A false answer and a thrown call both mark the authority NOT_READY and invalidate
            // settlement and schedule.
            if (!attempt.succeeded() || !attempt.value().orElseThrow()) {
                String detail = "Live provider membership/permission changed or unavailable";
                session.observedProviders.put(saved.membershipAuthority(), status(detail));
                invalidateSession(session, detail);
                // Only a thrown call becomes a pending failure; tick consumes it, so any fallback
                // decision runs from tick rather than inside the probe.
                if (!attempt.succeeded()) session.pendingFailure = failed(session.saved.membershipAuthority(),
                        "Live membership API failed: " + attempt.failure());
            }
        });
        // Blocked sessions wait for activation, external authorities wait for a settled complete
        // roster, and native teams are published at once from the settled teams.
        if (blocked) session.settlement.invalidate("Authority activation required");
        else if (saved.membershipAuthority() != MembershipAuthority.NATIVE) {
            session.settlement.invalidate("External authority awaiting settled complete roster");
            // A missing adapter reports its discovery readiness, or ABSENT when nothing is
            // installed, and fallback decides whether that status warrants switching to native
            // teams.
            if (session.provider == null) {
                ProviderReadiness readiness = installed == null ? new ProviderReadiness(
                                ProviderReadiness.Status.ABSENT, "absent", "Membership API is no longer installed")
                        : installed.readiness();
                saved.reservoirs().pause(readiness);
                fallback(server, session, readiness);
            }
        } else MembershipPublication.publish(saved, NativeMembershipService.READY,
                saved.reservoirs().settledTeams().stream().map(MembershipRoster::from).toList());
    }

    /**
     * NOT_READY and other statuses keep the current authority and are retried; only these three
     * trigger native fallback.
     */
    static boolean fallbackRequired(ProviderReadiness readiness) {
        return readiness.status() == ProviderReadiness.Status.FAILED
                || readiness.status() == ProviderReadiness.Status.ABSENT
                || readiness.status() == ProviderReadiness.Status.UNSUPPORTED;
    }

    /**
     * The version comes from the discovered adapter, or is unknown when none is registered.
     */
    private static ProviderReadiness failed(MembershipAuthority authority, String detail) {
        MembershipProviders.Installed installed = providers.get(authority);
        return new ProviderReadiness(ProviderReadiness.Status.FAILED,
                installed == null ? "unknown" : installed.readiness().version(), detail);
    }

    /**
     * Returns true only when the session was replaced, so callers must then stop using the old
     * session object. Blocked sessions, native sessions and statuses that fallbackRequired rejects
     * are left alone.
     */
    private static boolean fallback(MinecraftServer server, Session session, ProviderReadiness failure) {
        if (session.blocked || session.saved.membershipAuthority() == MembershipAuthority.NATIVE
                || !fallbackRequired(failure)) return false;
        MembershipAuthority previous = session.saved.membershipAuthority();
        String detail = previous.displayName() + " integration failed (" + failure.detail()
                + "); using Essence Ascendance teams with the last confirmed ownership and balances";
        OptionalIntegration.Attempt<Boolean> attempt = OptionalIntegration.attempt("membership",
                "preserve ownership and switch to native teams", () -> MembershipFallback.activate(session.saved, detail));
        // If ownership cannot be preserved the authority is not switched; the reservoirs stay
        // paused with the failure instead.
        if (!attempt.succeeded()) {
            session.saved.reservoirs().pause(failed(previous, "Native fallback could not preserve saved ownership: "
                    + attempt.failure()));
            return false;
        }
        // Reconnecting reads the saved authority again and installs an unblocked session, which
        // then inherits started, earlier observations, this failure for the previous authority,
        // and the notice diagnostics show.
        connect(server, session.saved, false);
        Session replacement = SESSIONS.get(server);
        replacement.started = session.started;
        replacement.observedProviders.putAll(session.observedProviders);
        replacement.observedProviders.put(previous, failure);
        replacement.notice = detail;
        EssenceAscendance.LOGGER.warn("{}", detail);
        return true;
    }

    /**
     * Both are reset so settlement waits for a new roster and the capture schedule starts over.
     */
    private static void invalidateSession(Session session, String detail) {
        session.settlement.invalidate(detail);
        session.schedule.invalidate();
    }

    /**
     * Provider callbacks may arrive off the server thread; they are re-queued with execute so
     * session state is only changed on the server thread.
     */
    private static void invalidate(MinecraftServer server, MembershipAuthority authority) {
        if (!server.isSameThread()) {
            server.execute(() -> invalidate(server, authority));
            return;
        }
        Session session = SESSIONS.get(server);
        if (session == null) return;
        // The authority is marked NOT_READY even when it is neither current nor the preparation
        // target.
        session.observedProviders.put(authority, status("Provider event; awaiting a current complete roster"));
        // A pending preparation for this authority loses its candidate and receipt, so two fresh
        // matching captures are needed again before activation.
        if (session.preparation != null && session.preparation.target == authority) {
            session.preparation.candidate = null;
            session.preparation.receipt = null;
            session.schedule.invalidate();
        }
        if (!session.blocked && session.saved.membershipAuthority() == authority) {
            invalidateSession(session, "Provider event; complete roster awaits settlement");
        }
    }

    /**
     * Native yields a READY observation with no teams, and a discovered but disabled adapter
     * yields its discovery readiness. Each result is recorded in the current session's
     * observations, so a session must exist when this runs.
     */
    private static MembershipProvider.Observation capture(MinecraftServer server, MembershipAuthority authority) {
        MembershipProviders.Installed installed = providers.get(authority);
        MembershipProvider.Observation observation = authority == MembershipAuthority.NATIVE
                ? new MembershipProvider.Observation(NativeMembershipService.READY, List.of())
                : installed.provider() == null ? new MembershipProvider.Observation(installed.readiness(), List.of())
                : installed.provider().capture(server);
        SESSIONS.get(server).observedProviders.put(authority, observation.readiness());
        return observation;
    }

    private static void tick(MinecraftServer server) {
        Session session = SESSIONS.get(server);
        if (session == null || !session.started) return;
        // A queued probe failure is handled first; a true fallback means the session was replaced,
        // so this tick ends.
        if (session.pendingFailure != null) {
            ProviderReadiness failure = session.pendingFailure;
            session.pendingFailure = null;
            if (fallback(server, session, failure)) return;
        }
        // The review window counts down on every started tick; at zero cancel reconnects, and the
        // notice goes on the replacement session because the old one is gone.
        if (session.preparation != null && session.preparation.advanceTick()) {
            String notice = session.preparation.expiredMessage();
            cancel(server);
            SESSIONS.get(server).notice = notice;
            EssenceAscendance.LOGGER.info("{}", notice);
            return;
        }
        // Without a preparation, blocked sessions and sessions without an adapter never capture;
        // otherwise work waits until the schedule is due.
        if ((session.preparation == null && (session.blocked || session.provider == null))
                || !session.schedule.due()) return;
        OptionalIntegration.Attempt<Boolean> attempt = OptionalIntegration.attempt("membership",
                "capture/settle complete roster", () -> {
                    // During preparation the target is captured instead of the established
                    // authority, and settlement of the current roster does not advance.
                    if (session.preparation != null) {
                        Preparation preparation = session.preparation;
                        MembershipProvider.Observation observation = capture(server, preparation.target);
                        // A target that is not ready discards any candidate and pauses the
                        // reservoirs with its readiness.
                        if (!MembershipAuthority.ready(observation.readiness())) {
                            preparation.candidate = null;
                            preparation.receipt = null;
                            session.saved.reservoirs().pause(observation.readiness());
                            session.schedule.captured(false, true);
                        } else {
                            Map<PoolId, MembershipRoster> next = MembershipPublication.normalize(
                                    preparation.target, observation.teams());
                            // A receipt is issued only when two consecutive normalized rosters
                            // match. Example: captures A then A give candidate A and then a
                            // receipt; captures A, B, B move the candidate to B and issue the
                            // receipt on the third capture.
                            if (next.equals(preparation.candidate)) {
                                if (preparation.receipt == null) preparation.receipt = MembershipActivation.prepare(
                                        session.saved, preparation.target, observation);
                            } else {
                                preparation.candidate = next;
                                preparation.receipt = null;
                            }
                            // The second argument says more captures are needed, which stays true
                            // until a receipt exists.
                            session.schedule.captured(true, preparation.receipt == null);
                        }
                    } else {
                        MembershipProvider.Observation observation = capture(server, session.saved.membershipAuthority());
                        // Fallback is checked before settlement; when it replaces the session, the
                        // observation is not fed to the discarded settlement.
                        if (fallback(server, session, observation.readiness())) return true;
                        session.settlement.observe(observation);
                        session.schedule.captured(MembershipAuthority.ready(observation.readiness()),
                                session.settlement.pending());
                    }
                    return true;
                });
        // Any exception inside the capture is recorded as FAILED for whichever authority was being
        // captured.
        if (!attempt.succeeded()) {
            MembershipAuthority target = session.preparation == null ? session.saved.membershipAuthority()
                    : session.preparation.target;
            ProviderReadiness failure = failed(target, "Provider capture/reconciliation failed: "
                    + attempt.failure());
            session.observedProviders.put(target, failure);
            // Only the established authority can fall back; a failing preparation target just
            // loses its candidate and receipt.
            if (session.preparation == null && fallback(server, session, failure)) return;
            if (session.preparation != null) {
                session.preparation.candidate = null;
                session.preparation.receipt = null;
            }
            // Settlement is invalidated and the capture reported not ready with more needed,
            // leaving the schedule to retry.
            session.settlement.invalidate("Provider capture/reconciliation failed: " + attempt.failure());
            session.schedule.captured(false, true);
        }
    }

    /**
     * Each discovered adapter starts from its discovery readiness. Once the server is started, an
     * enabled adapter shows NOT_READY until this session records an observation, which then
     * overrides it. Token, counts and ticks are null or zero without a preparation or receipt, and
     * the notice falls back to the saved fallback reason only when the session has none.
     */
    public static Diagnostics diagnosticSnapshot(MinecraftServer server) {
        Session session = Objects.requireNonNull(SESSIONS.get(server), "Membership server not initialized");
        Map<MembershipAuthority, ProviderReadiness> states = new EnumMap<>(MembershipAuthority.class);
        providers.forEach((authority, installed) -> {
            ProviderReadiness readiness = installed.readiness();
            if (session.started && installed.provider() != null) {
                readiness = new ProviderReadiness(ProviderReadiness.Status.NOT_READY, readiness.version(),
                        "Adapter enabled; no live roster observed in this session");
            }
            states.put(authority, readiness);
        });
        states.putAll(session.observedProviders);
        Preparation preparation = session.preparation;
        MembershipActivation receipt = preparation == null ? null : preparation.receipt;
        return new Diagnostics(session.saved.membershipAuthority(), session.saved.reservoirs().readiness(),
                Map.copyOf(states), session.settlement.confirmedDeletions(),
                preparation == null ? null : preparation.target, receipt == null ? null : receipt.token(),
                preparation == null ? 0 : preparation.ticksRemaining(),
                receipt == null ? 0 : receipt.memberCount(), receipt == null ? 0 : receipt.teamCount(),
                session.notice == null && session.saved.hasMembershipFallback()
                        ? session.saved.membershipFallbackReason() : session.notice);
    }

    /**
     * Calls diagnosticSnapshot only for its provider map, so both need a live session.
     */
    public static String diagnostics(MinecraftServer server) {
        Session session = Objects.requireNonNull(SESSIONS.get(server), "Membership server not initialized");
        String result = "Established " + session.saved.membershipAuthority().id() + "; " + session.saved.reservoirs().readiness()
                + "; providers " + diagnosticSnapshot(server).providers()
                + "; confirmed deletions " + session.settlement.confirmedDeletions();
        // Without a receipt the target is still waiting for two matching complete captures.
        if (session.preparation != null) result += session.preparation.receipt == null
                ? "; activation target awaiting two complete observations"
                : "; " + session.preparation.receipt.description();
        String notice = session.notice == null && session.saved.hasMembershipFallback()
                ? session.saved.membershipFallbackReason() : session.notice;
        if (notice != null) result += "; " + notice;
        return result;
    }

    /**
     * Parsing may throw for an unknown id, and valueOf throws IllegalArgumentException when the
     * selection name matches no authority constant.
     */
    public static String prepare(MinecraftServer server, String id) {
        Session session = Objects.requireNonNull(SESSIONS.get(server), "Membership server not initialized");
        MembershipAuthority.Selection selection = MembershipAuthority.selection(id);
        if (selection == MembershipAuthority.Selection.AUTO) throw new IllegalArgumentException("Activation requires a stable explicit provider ID");
        MembershipAuthority target = MembershipAuthority.valueOf(selection.name());
        // Preparing the current authority is refused; reconcile refreshes it instead.
        if (target == session.saved.membershipAuthority()) {
            throw new IllegalArgumentException("Authority already established; use reconcile");
        }
        MembershipProviders.Installed installed = providers.get(target);
        // An external target needs an enabled adapter; native needs none.
        if (target != MembershipAuthority.NATIVE && (installed == null || installed.provider() == null)) {
            throw new IllegalStateException(installed == null
                    ? target.displayName() + " membership API is not installed" : installed.readiness().detail());
        }
        // A new Preparation replaces any earlier one with a full 6,000-tick window, clears the
        // notice, and pauses access through invalidation until activation, expiry or cancel.
        session.preparation = new Preparation(target);
        session.notice = null;
        invalidateSession(session, "Administrator preparing authority activation; access paused");
        return "Preparing " + target.id() + ". Review /essence admin membership status, then activate its token within "
                + "6,000 server ticks (about 5 minutes). Cancel resumes the persisted authority when configuration allows.";
    }

    /**
     * Activation re-captures the target and passes it with the token to the receipt; on failure
     * the candidate and receipt are dropped, so the two-capture wait restarts, and the error
     * reaches the caller.
     */
    public static String activate(MinecraftServer server, UUID token) {
        Session session = Objects.requireNonNull(SESSIONS.get(server), "Membership server not initialized");
        Preparation preparation = session.preparation;
        if (preparation == null) {
            // With no preparation, a stored notice such as an expiry message becomes the error
            // text.
            throw new IllegalStateException(session.notice == null
                    ? "No activation prepared; use /essence admin membership prepare <provider>, then inspect status"
                    : session.notice);
        }
        if (preparation.receipt == null) {
            throw new IllegalStateException("Target roster is not settled yet; inspect /essence admin membership status before activating");
        }
        OptionalIntegration.Attempt<Boolean> attempt = OptionalIntegration.attempt("membership",
                "activate reviewed authority", () -> {
                    preparation.receipt.activate(session.saved, token, capture(server, preparation.target));
                    return true;
                });
        if (!attempt.succeeded()) {
            session.observedProviders.put(preparation.target, status("Activation evidence needs review: "
                    + attempt.failure()));
            preparation.receipt = null;
            preparation.candidate = null;
            session.schedule.invalidate();
            throw new IllegalStateException(attempt.failure());
        }
        // Success reconnects unblocked under the saved authority, which drops the preparation;
        // only started is carried to the new session.
        connect(server, session.saved, false);
        SESSIONS.get(server).started = session.started;
        return "Activated " + session.saved.membershipAuthority().id() + "; use auto or this provider ID in essence.membershipAuthority for subsequent starts";
    }

    /**
     * Re-runs the startup decision so a configuration that still demands a change yields a blocked
     * session, and a selection error also blocks. The reconnect discards the preparation.
     */
    public static String cancel(MinecraftServer server) {
        Session old = Objects.requireNonNull(SESSIONS.get(server), "Membership server not initialized");
        boolean blocked;
        try { blocked = decision(old.saved).authorityChangeRequired(); }
        catch (IllegalArgumentException failure) { blocked = true; }
        connect(server, old.saved, blocked);
        SESSIONS.get(server).started = old.started;
        return blocked ? "Persisted authority retained; configuration still requires explicit activation"
                : "Persisted authority retained; reconciliation resumes";
    }

    /**
     * Refused while an activation is pending or the session is blocked. Without an adapter nothing
     * is invalidated and only the message is returned.
     */
    public static String reconcile(MinecraftServer server) {
        Session session = Objects.requireNonNull(SESSIONS.get(server), "Membership server not initialized");
        if (session.preparation != null || session.blocked) {
            throw new IllegalStateException("Resolve pending authority activation first");
        }
        if (session.provider != null) invalidateSession(session, "Administrator requested provider reconciliation");
        return "Reconciliation requested for " + session.saved.membershipAuthority().id();
    }

    /**
     * Fixed for one authority and blocked flag: changing either means connect builds a new
     * Session. The mutable fields are changed by tick, the admin commands, the probe and
     * invalidate.
     */
    private static final class Session {
        final EssenceSavedData saved;
        final MembershipSettlement settlement;
        final MembershipCaptureSchedule schedule = new MembershipCaptureSchedule();
        final MembershipProvider provider;
        final boolean blocked;
        /**
         * Latest readiness per authority seen in this session; the diagnostics let it override
         * discovery readiness.
         */
        final Map<MembershipAuthority, ProviderReadiness> observedProviders = new EnumMap<>(MembershipAuthority.class);
        boolean started;
        Preparation preparation;
        String notice;
        /**
         * Set by the probe when the live call throws, then consumed and cleared by the next
         * started tick.
         */
        ProviderReadiness pendingFailure;

        Session(EssenceSavedData saved, MembershipProvider provider, boolean blocked) {
            this.saved = saved;
            this.provider = provider;
            this.blocked = blocked;
            settlement = new MembershipSettlement(saved);
        }
    }

    /**
     * Tracks one pending authority change: the last normalized roster, the receipt once two
     * consecutive rosters match, and a countdown of review ticks.
     */
    static final class Preparation {
        /**
         * 6,000 ticks is the roughly five minutes, at the standard 20 ticks per second, that the
         * messages quote.
         */
        static final int REVIEW_TICKS = 6000;

        final MembershipAuthority target;
        Map<PoolId, MembershipRoster> candidate;
        MembershipActivation receipt;
        private int ticks = REVIEW_TICKS;

        Preparation(MembershipAuthority target) {
            this.target = target;
        }

        int ticksRemaining() {
            return ticks;
        }

        /**
         * Decrements while positive and reports expiry at zero: from a fresh 6000 the 6000th call
         * returns true, and any further call keeps returning true.
         */
        boolean advanceTick() {
            if (ticks > 0) ticks--;
            return ticks == 0;
        }

        String expiredMessage() {
            return "Preparation for " + target.id() + " expired after 6,000"
                    + " server ticks (about 5 minutes). The established authority was retained. Run "
                    + "/essence admin membership prepare " + target.id() + " again.";
        }
    }

    /**
     * Returned by diagnosticSnapshot; target and token are null and the three counts zero when
     * nothing is prepared or no receipt exists.
     */
    public record Diagnostics(
            MembershipAuthority established,
            ProviderReadiness readiness,
            Map<MembershipAuthority, ProviderReadiness> providers,
            Set<PoolId> confirmedDeletions,
            MembershipAuthority target,
            UUID activationToken,
            int activationTicksRemaining,
            int affectedPlayers,
            int affectedTeams,
            String notice
    ) {
    }
}
