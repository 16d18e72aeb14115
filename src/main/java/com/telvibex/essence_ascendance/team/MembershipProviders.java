/*
 * Detects which optional membership integrations are installed and usable. Each Entry names an
 * authority, the mod it depends on, an adapter class and the exact mod-version sets it accepts.
 * support grades the installed mod list against one entry. discover turns every entry into an
 * Installed pair, constructing the adapter reflectively only when support passes, and adds NATIVE
 * as ready with no provider. statuses strips the providers, leaving the readiness map that select
 * expects.
 */
package com.telvibex.essence_ascendance.team;

import com.telvibex.essence_ascendance.balance.engine.OptionalIntegration;
import com.telvibex.essence_ascendance.balance.engine.ProviderReadiness;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.server.MinecraftServer;

public final class MembershipProviders {
    public record Entry(MembershipAuthority authority, String modId, String adapter,
            List<Map<String,String>> versions) {}
    public record Installed(ProviderReadiness readiness, MembershipProvider provider) {}

    private static List<Map<String,String>> auditedFtbVersions() {
        // Each map is one accepted combination: every listed mod must be installed at exactly that
        // version.
        return List.of(Map.of("ftbteams","26.1.2.4","ftblibrary","26.1.2.9"));
    }

    private static final List<Entry> ENTRIES = List.of(
        new Entry(MembershipAuthority.FTB_TEAMS, "ftbteams",
                "com.telvibex.essence_ascendance.team.compat.FtbTeamsMembershipProvider",
                auditedFtbVersions()));

    private MembershipProviders() {}
    public static List<Entry> entries() { return ENTRIES; }

    public static ProviderReadiness support(
            final Entry entry, final Map<String, String> mods, final String loader) {
        if (!mods.containsKey(entry.modId())) {
            return status(ProviderReadiness.Status.ABSENT, "absent", entry.authority().id() + " absent");
        }
        final String version = mods.get(entry.modId());
        // The loader must be fabric or neoforge, and at least one version tuple must match
        // exactly; a missing companion mod makes mods.get return null and fails the match.
        if (!loader.equals("fabric") && !loader.equals("neoforge")
                || entry.versions().stream().noneMatch(tuple -> tuple.entrySet().stream()
                        .allMatch(v -> v.getValue().equals(mods.get(v.getKey()))))) {
            return status(ProviderReadiness.Status.UNSUPPORTED, version,
                    "Installed " + entry.authority().id() + " unsupported on " + loader + ": "
                    + mods + "; audited target requirements " + entry.versions());
        }
        // A passing check yields NOT_READY, never AVAILABLE; discover treats that status as the
        // cue to load the adapter.
        return status(ProviderReadiness.Status.NOT_READY, version, entry.authority().id()
                + " supported; awaiting server startup");
    }

    public static Map<MembershipAuthority, Installed> discover(
            final Map<String, String> mods, final String loader,
            final BiConsumer<MinecraftServer, MembershipAuthority> invalidate) {
        final Map<MembershipAuthority, Installed> result = new EnumMap<>(MembershipAuthority.class);
        // NATIVE is always entered, ready and with a null provider, since it needs no adapter.
        result.put(MembershipAuthority.NATIVE, new Installed(NativeMembershipService.READY, null));
        for (final Entry entry : ENTRIES) {
            ProviderReadiness readiness = support(entry, mods, loader);
            MembershipProvider provider = null;
            if (readiness.status() == ProviderReadiness.Status.NOT_READY) {
                final OptionalIntegration.Attempt<MembershipProvider> attempt =
                        OptionalIntegration.attempt(entry.authority().id(), "load adapter/register events", () -> {
                            try {
                                // The adapter class is looked up by name and must have a public
                                // constructor taking the installed mod's version string.
                                final MembershipProvider adapter = (MembershipProvider) Class.forName(entry.adapter())
                                        .getConstructor(String.class).newInstance(mods.get(entry.modId()));
                                // The adapter's callback adds this entry's authority before
                                // forwarding to the shared invalidate consumer.
                                adapter.installInvalidation(server -> invalidate.accept(server, entry.authority()));
                                return adapter;
                            } catch (final ReflectiveOperationException failure) {
                                throw new IllegalStateException("Unable to construct registered adapter", failure);
                            }
                        });
                if (attempt.succeeded()) provider = attempt.value().orElseThrow();
                else readiness = status(ProviderReadiness.Status.FAILED, readiness.version(), attempt.failure());
            }
            if (readiness.status() == ProviderReadiness.Status.UNSUPPORTED) {
                // Only UNSUPPORTED installs trigger a warning here; ABSENT entries stay quiet, and
                // FAILED ones carry the attempt's failure as their detail.
                OptionalIntegration.warn(entry.authority().id(), readiness.detail());
            }
            result.put(entry.authority(), new Installed(readiness, provider));
        }
        return Map.copyOf(result);
    }

    public static Map<MembershipAuthority, ProviderReadiness> statuses(
            final Map<MembershipAuthority, Installed> providers) {
        final Map<MembershipAuthority, ProviderReadiness> result = new EnumMap<>(MembershipAuthority.class);
        providers.forEach((authority, installed) -> result.put(authority, installed.readiness()));
        return Map.copyOf(result);
    }

    private static ProviderReadiness status(
            final ProviderReadiness.Status state, final String version, final String detail) {
        return new ProviderReadiness(state, version, detail);
    }
}
