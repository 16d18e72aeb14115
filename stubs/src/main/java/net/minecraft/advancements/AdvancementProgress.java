// Stand-in for Minecraft's net.minecraft.advancements.AdvancementProgress: the criteria a player has done.
package net.minecraft.advancements;

import java.util.HashSet;
import java.util.Set;

public class AdvancementProgress {
    private final Set<String> criteria;
    private final Set<String> done = new HashSet<>();

    public AdvancementProgress(Set<String> criteria) {
        this.criteria = criteria;
    }

    /** Marks a criterion of this advancement done; false if it is unknown or was done already. */
    public boolean grantProgress(String criterion) {
        return criteria.contains(criterion) && done.add(criterion);
    }

    public boolean isDone() {
        return !criteria.isEmpty() && done.containsAll(criteria);
    }

    public Set<String> getCompletedCriteria() {
        return Set.copyOf(done);
    }
}
