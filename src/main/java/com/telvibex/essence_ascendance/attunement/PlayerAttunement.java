package com.telvibex.essence_ascendance.attunement;

import java.util.Map;

import net.minecraft.nbt.CompoundTag;

/**
 * One player's attunement: the chapter their data is on, the progress of each of its categories
 * and of each method (activity) counted toward them. Unknown ids read as zero progress.
 */
public record PlayerAttunement(String chapterId, Map<String, Long> categories, Map<String, Long> methods) {
    public PlayerAttunement {
        categories = Map.copyOf(categories);
        methods = Map.copyOf(methods);
    }

    public long progress(String category) {
        return categories.getOrDefault(category, 0L);
    }

    public long methodProgress(String activity) {
        return methods.getOrDefault(activity, 0L);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("chapter", chapterId);
        tag.put("categories", longs(categories));
        tag.put("methods", longs(methods));
        return tag;
    }

    public static PlayerAttunement load(CompoundTag tag) {
        return new PlayerAttunement(tag.getStringOr("chapter", ""), longs(tag.getCompoundOrEmpty("categories")),
                longs(tag.getCompoundOrEmpty("methods")));
    }

    private static CompoundTag longs(Map<String, Long> values) {
        CompoundTag tag = new CompoundTag();
        values.forEach(tag::putLong);
        return tag;
    }

    private static Map<String, Long> longs(CompoundTag tag) {
        Map<String, Long> values = new java.util.HashMap<>();
        for (String key : tag.keySet()) values.put(key, tag.getLongOr(key, 0L));
        return values;
    }
}
