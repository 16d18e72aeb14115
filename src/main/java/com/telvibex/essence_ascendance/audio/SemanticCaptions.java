package com.telvibex.essence_ascendance.audio;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Central subtitle registry.  It retains at most one line for each stable subtitle id and at most eight lines total;
 * weaker work is refused.
 */
public final class SemanticCaptions {
    public static final class Ticket {
        public final AudioCatalog.Cue cue;
        public final long expires;
        /** Native caption text this line corresponds to, if any. */
        public final Object nativeText;
        Ticket(AudioCatalog.Cue cue, long now, double duration, Object nativeText) {
            this.cue = cue;
            // Duration is truncated to whole ticks.
            this.expires = now + (long) duration;
            this.nativeText = nativeText;
        }
    }

    private final LinkedHashMap<String, Ticket> lines = new LinkedHashMap<>();
    private final List<Ticket> ordered = new ArrayList<>(8);
    /**
     * Read-only live view of ordered, which refreshView rebuilds after each change.
     */
    private final Collection<Ticket> view = Collections.unmodifiableList(ordered);
    /**
     * Highest priority first; the sort is stable, so equal priorities keep insertion order.
     */
    private static final Comparator<Ticket> PRIORITY =
            Comparator.comparingInt((Ticket t) -> t.cue.playback().priority()).reversed();
    private final Set<String> rendered = new HashSet<>();

    public Ticket request(AudioCatalog.Cue cue, long now, boolean showAll, double duration, Object nativeText) {
        // Cues with the subtitle "none" have no caption line.
        if (cue.subtitle().equals("none") || !showAll) return null;
        Ticket ticket = new Ticket(cue, now, duration, nativeText);
        // Removing the same subtitle first means a replacement never needs an eviction, and the
        // new line moves to the end of insertion order.
        lines.remove(cue.subtitle());
        if (lines.size() >= 8) {
            Ticket victim = null;
            // The victim is the lowest priority, earliest inserted on ties; an incoming cue of
            // equal or higher priority evicts it, otherwise null is returned.
            for (Ticket active : lines.values()) if (victim == null || active.cue.playback().priority() < victim.cue.playback().priority()) victim = active;
            if (victim.cue.playback().priority() > cue.playback().priority()) return null;
            lines.remove(victim.cue.subtitle());
        }
        lines.put(cue.subtitle(), ticket);
        refreshView();
        return ticket;
    }

    public void beginFrame() { rendered.clear(); }

    /** Marks the lines whose text the native renderer drew this frame, so the supplemental panel skips them. */
    public void nativeRendered(Object text) {
        if (text == null || lines.isEmpty()) return;
        // Lines match native text by equals; marks last until beginFrame.
        for (Ticket line : lines.values()) if (Objects.equals(line.nativeText, text)) rendered.add(line.cue.subtitle());
    }

    /** Whether the independent supplemental panel should draw this retained source-scoped line. */
    public boolean supplemental(Ticket line, boolean showAll) { return showAll && !rendered.contains(line.cue.subtitle()); }

    /**
     * A line survives through its expiry tick; turning showAll off clears every line.
     */
    public void tick(long now, boolean showAll) { if (lines.values().removeIf(line -> line.expires < now || !showAll)) refreshView(); }
    public Collection<Ticket> lines() { return view; }
    private void refreshView() { ordered.clear(); ordered.addAll(lines.values()); ordered.sort(PRIORITY); }
    public void clear() { lines.clear(); ordered.clear(); rendered.clear(); }
}
