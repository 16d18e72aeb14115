/*
 * Names the membership sources that can own party data and picks one for a world. selection parses
 * a configured string into a request. select turns that request, the authority already recorded
 * and per-provider readiness into a Decision. ready is the shared test of readiness: status
 * AVAILABLE with all required evidence complete.
 */
package com.telvibex.essence_ascendance.team;

import com.telvibex.essence_ascendance.balance.engine.ProviderReadiness;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public enum MembershipAuthority {
    NATIVE,
    FTB_TEAMS;

    public String displayName() {
        return switch (this) {
            case NATIVE -> "Essence Ascendance";
            case FTB_TEAMS -> "FTB Teams";
        };
    }

    public String id() {
        // Lower-case enum name, e.g. FTB_TEAMS becomes ftb_teams, matching the spelling selection
        // accepts.
        return name().toLowerCase(Locale.ROOT);
    }

    public enum Selection {
        AUTO,
        NATIVE,
        FTB_TEAMS
    }

    public static Selection selection(final String id) {
        try {
            // Case-insensitive, so "Native" parses as NATIVE; unknown text is rethrown with the
            // accepted spellings listed.
            return Selection.valueOf(id.toUpperCase(Locale.ROOT));
        } catch (final IllegalArgumentException failure) {
            throw new IllegalArgumentException(
                    "Unknown membership authority '" + id + "'; use auto, native, ftb_teams");
        }
    }

    public record Decision(
            MembershipAuthority authority,
            ProviderReadiness readiness,
            boolean authorityChangeRequired) {
        public boolean usable() {
            // Usable only when the established authority is kept and its provider is ready.
            return !authorityChangeRequired && ready(readiness);
        }
    }

    public static boolean ready(final ProviderReadiness readiness) {
        return readiness.status() == ProviderReadiness.Status.AVAILABLE
                && readiness.requiredEvidenceComplete();
    }

    public static Decision select(
            final Selection requested,
            final MembershipAuthority established,
            final Map<MembershipAuthority, ProviderReadiness> providers) {
        Objects.requireNonNull(requested);
        Objects.requireNonNull(providers);
        final MembershipAuthority selected;
        // AUTO never moves away from an authority already recorded, whatever providers are now
        // installed.
        if (requested == Selection.AUTO && established != null) {
            selected = established;
        } else if (requested == Selection.AUTO) {
            MembershipAuthority chosen = NATIVE;
            // First pass picks FTB_TEAMS when its status is AVAILABLE, NOT_READY or FAILED, so a
            // loaded but unready or failed provider still wins over NATIVE.
            for (final MembershipAuthority candidate : new MembershipAuthority[]{ FTB_TEAMS }) {
                ProviderReadiness status = status(providers, candidate);
                if (status.status() == ProviderReadiness.Status.AVAILABLE
                        || status.status() == ProviderReadiness.Status.NOT_READY
                        || status.status() == ProviderReadiness.Status.FAILED) {
                    chosen = candidate;
                    break;
                }
            }
            if (chosen == NATIVE) {
                // Second pass accepts any status except ABSENT, e.g. UNSUPPORTED, so NATIVE
                // remains only when every candidate is absent.
                for (final MembershipAuthority candidate : new MembershipAuthority[]{ FTB_TEAMS }) {
                    if (status(providers, candidate).status() != ProviderReadiness.Status.ABSENT) {
                        chosen = candidate;
                        break;
                    }
                }
            }
            selected = chosen;
        } else {
            // An explicit request maps by name onto the authority, whatever its readiness.
            selected = valueOf(requested.name());
        }
        // authorityChangeRequired is set when a world already has an authority and the selection
        // differs, e.g. established NATIVE with an explicit FTB_TEAMS request.
        return new Decision(selected, status(providers, selected),
                established != null && selected != established);
    }

    private static ProviderReadiness status(
            final Map<MembershipAuthority, ProviderReadiness> providers,
            final MembershipAuthority authority) {
        // An authority missing from the map reads as ABSENT, so callers need not list every
        // authority.
        return providers.getOrDefault(authority, new ProviderReadiness(
                ProviderReadiness.Status.ABSENT, "none",
                "No supported membership adapter available"));
    }
}
