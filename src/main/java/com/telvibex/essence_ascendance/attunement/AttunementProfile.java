package com.telvibex.essence_ascendance.attunement;

import java.util.Map;

/** The attunement chapters of a balance profile, one per tier id. */
public record AttunementProfile(Map<String, Chapter> chapters) {
    /** A chapter's categories (id to translation key) and how many of them must be sealed. */
    public record Chapter(String id, Map<String, String> categories, int requiredCategories) {
    }

    public AttunementProfile {
        chapters = Map.copyOf(chapters);
    }

    public Chapter chapter(String tierId) {
        return chapters.get(tierId);
    }
}
