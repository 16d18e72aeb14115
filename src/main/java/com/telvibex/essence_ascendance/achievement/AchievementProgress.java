/*
 * Stores per-player achievement progress as a versioned NBT tree, with one child compound under
 * "entries" for each checkpoint id. Loading copies the tag, checks the root version, and validates
 * every known version-1 entry against its own schema. Entries that fail are marked rejected and
 * left as they are. Unknown ids and entries of other versions are kept but never read. The public
 * record methods all go through entry(), which hands out only writable, non-rejected version-1
 * compounds and creates missing ones. They then update counters, bit masks, distinct-id sets or
 * per-machine groups, and return true only on the call that completes a goal.
 */
package com.telvibex.essence_ascendance.achievement;

import com.telvibex.essence_ascendance.EssenceAscendance;
import com.telvibex.essence_ascendance.data.NbtVersionCompat;
import com.telvibex.essence_ascendance.gameplay.OutcomePolicies;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;

/**
 * Shared versioned checkpoint accessors for achievement-owned progress.
 * A same-version entry is accepted only when its schema and value constraints
 * are valid; entries with other versions are preserved but ignored.
 */
public final class AchievementProgress {
    /**
     * These four ids share the equipment schema: a single "matching" byte, checked by the default
     * branch of the load switch.
     */
    private static final Set<String> OBSERVATIONS = Set.of("a061", "a072", "a139", "a166");

    /**
     * Private working copy of the whole tree; save() hands out copies of it, so callers never hold
     * the live tag.
     */
    private final CompoundTag root;
    /**
     * Ids whose stored entry failed validation at load; accessors treat them as unavailable but
     * keep their data so save() writes it back unchanged.
     */
    private final Set<String> rejected = new HashSet<>();
    /**
     * False when the root lacks an int version of 1 or an "entries" compound; every accessor then
     * becomes a no-op and save() returns the tree as loaded.
     */
    private final boolean writable;

    public AchievementProgress() {
        this(new CompoundTag());
    }

    /**
     * Copies the input, so validation and later writes never change the caller's tag.
     */
    private AchievementProgress(CompoundTag original) {
        root = original.copy();
        // Only a fully empty tag gets a fresh version-1 layout; a non-empty tag with a bad header
        // stays non-writable rather than being overwritten.
        if (root.isEmpty()) {
            root.putInt("version", 1);
            root.put("entries", new CompoundTag());
        }
        writable = NbtVersionCompat.contains(root, "version", Tag.TAG_INT)
            && NbtVersionCompat.getInt(root, "version") == 1
            && NbtVersionCompat.contains(root, "entries", Tag.TAG_COMPOUND);
        if (!writable) {
            return;
        }
        CompoundTag entries = entries();
        for (String id : entries.keySet()) {
            // Unknown ids are skipped, not rejected, so they survive a save untouched.
            if (!known(id)) {
                continue;
            }
            if (!(entries.get(id) instanceof CompoundTag entry)) {
                reject(id);
                continue;
            }
            // An entry without an int version cannot be classified, so it is rejected; one with
            // another version is merely skipped at the next check.
            if (!NbtVersionCompat.contains(entry, "version", Tag.TAG_INT)) {
                reject(id);
                continue;
            }
            if (NbtVersionCompat.getInt(entry, "version") != 1) {
                continue;
            }
            // Each case mirrors the limits its writer enforces, so loaded data can never exceed
            // what the record methods could have produced, for example at most 6 categories of 3
            // methods for a030.
            boolean valid = switch (id) {
                case "a030" -> validCollection(entry, "categories", 6, 3)
                    && text(entry, "chapter", 128);
                case "a031" -> NbtVersionCompat.contains(entry, "tier", Tag.TAG_INT)
                    && NbtVersionCompat.getInt(entry, "tier") >= 0
                    && NbtVersionCompat.getInt(entry, "tier") <= 5;
                case "a208" -> validIds(NbtVersionCompat.getCompound(entry, "skills"), 5)
                    && NbtVersionCompat.contains(entry, "skills", Tag.TAG_COMPOUND);
                case "a051" -> validMask(entry, 63);
                case "a197" -> validMask(entry, 3);
                case "a182" -> validMask(entry, 7);
                case "a119" -> validCat(entry);
                case "a128" -> NbtVersionCompat.contains(entry, "crops", Tag.TAG_COMPOUND)
                    && validRegistryCollection(
                        NbtVersionCompat.getCompound(entry, "crops"), 5);
                case "a120" -> validCounter(entry, 10);
                case "a215" -> validCounter(entry, 5);
                case "a177" -> validCounter(entry, 2);
                case "a193" -> NbtVersionCompat.contains(entry, "active", Tag.TAG_BYTE);
                case "a209" -> NbtVersionCompat.contains(entry, "foods", Tag.TAG_COMPOUND)
                    && validFoodIds(NbtVersionCompat.getCompound(entry, "foods"));
                case "a199" -> NbtVersionCompat.contains(entry, "items", Tag.TAG_COMPOUND)
                    && validMachineItems(NbtVersionCompat.getCompound(entry, "items"));
                case "a056" -> validMachineGroups(entry, true);
                case "a190" -> NbtVersionCompat.contains(entry, "day_time", Tag.TAG_LONG)
                    && validMachineGroups(entry, false);
                // All sixteen non-observation ids have explicit cases, so this branch is reached
                // only for the four equipment ids.
                default -> NbtVersionCompat.contains(entry, "matching", Tag.TAG_BYTE);
            };
            if (!valid) {
                reject(id);
            }
        }
    }

    private void reject(String id) {
        rejected.add(id);
        EssenceAscendance.LOGGER.warn(
            "Rejecting malformed achievement partial entry {}; preserving other player data",
            id);
    }

    /**
     * Both sets are consulted, so the load loop validates exactly the twenty ids that have schemas
     * in the switch.
     */
    private static boolean known(String id) {
        return OBSERVATIONS.contains(id) || Set.of(
            "a030", "a031", "a208", "a051", "a056", "a190", "a197", "a199",
            "a120", "a215", "a177", "a193", "a209", "a119", "a128", "a182"
        ).contains(id);
    }

    private CompoundTag entries() {
        return NbtVersionCompat.getCompound(root, "entries");
    }

    /**
     * Has a side effect: a missing entry is created and stored with version 1, so even a call that
     * then returns false can leave a new empty entry behind. Returns null for non-writable trees,
     * rejected ids, and entries of another version.
     */
    private CompoundTag entry(String id) {
        if (!writable || rejected.contains(id)) {
            return null;
        }
        CompoundTag entries = entries();
        if (!entries.contains(id)) {
            CompoundTag entry = new CompoundTag();
            entry.putInt("version", 1);
            entries.put(id, entry);
            return entry;
        }
        CompoundTag entry = NbtVersionCompat.getCompound(entries, id);
        return NbtVersionCompat.getInt(entry, "version") == 1 ? entry : null;
    }

    /**
     * Answers true when the tier cannot be tracked (unwritable, rejected, or a foreign version),
     * so callers do not treat such data as unseen; otherwise true only if a tier has been
     * recorded.
     */
    public boolean tierObserved() {
        if (!writable || rejected.contains("a031")) {
            return true;
        }
        if (!entries().contains("a031")) {
            return false;
        }
        CompoundTag entry = NbtVersionCompat.getCompound(entries(), "a031");
        return NbtVersionCompat.getInt(entry, "version") != 1 || entry.contains("tier");
    }

    /**
     * Returns the previously stored tier (0 if none yet), or -1 when the tier is outside 0..5 or
     * the entry is unavailable. Example: stored 2, observeTier(4) stores 4 and returns 2.
     */
    public int observeTier(int tier) {
        if (tier < 0 || tier > 5) {
            return -1;
        }
        CompoundTag entry = entry("a031");
        if (entry == null) {
            return -1;
        }
        int previous = entry.contains("tier")
            ? NbtVersionCompat.getInt(entry, "tier") : 0;
        entry.putInt("tier", tier);
        return previous;
    }

    /**
     * The matching flag is always stored, but true is returned only on a false-to-true transition
     * while eligible. Example: previous false, matching true, eligible true gives true; a repeat
     * call gives false.
     */
    public boolean observeEquipment(String id, boolean matching, boolean eligible) {
        if (!OBSERVATIONS.contains(id)) {
            throw new IllegalArgumentException("Not an equipment checkpoint");
        }
        CompoundTag entry = entry(id);
        if (entry == null) {
            return false;
        }
        boolean previous = NbtVersionCompat.getBoolean(entry, "matching");
        entry.putBoolean("matching", matching);
        return eligible && matching && !previous;
    }

    /**
     * Switching to a different chapter discards all collected categories, so the per-chapter
     * collection starts over; the same chapter keeps them.
     */
    public void chapter(String chapter) {
        if (chapter == null || chapter.length() > 128) {
            return;
        }
        CompoundTag entry = entry("a030");
        if (entry == null) {
            return;
        }
        if (!entry.contains("chapter")
            || !chapter.equals(NbtVersionCompat.getString(entry, "chapter"))) {
            entry.putString("chapter", chapter);
            entry.put("categories", new CompoundTag());
        }
    }

    /**
     * Records one distinct method within a category for the current chapter, at most 6 categories
     * and 3 methods each. Returns true only when a category gets its third method. Example:
     * methods {a, b} plus c gives size 3 and true; a fourth method or a repeat returns false.
     */
    public boolean activity(String chapter, String category, String method) {
        if (chapter == null
            || chapter.isBlank() || chapter.length() > 128
            || !identifier(category) || !identifier(method)) {
            return false;
        }
        // Calling chapter() first means a new chapter clears older categories before this activity
        // is counted.
        chapter(chapter);
        CompoundTag entry = entry("a030");
        if (entry == null) {
            return false;
        }
        CompoundTag categories = NbtVersionCompat.getCompound(entry, "categories");
        if (!categories.contains(category) && categories.size() >= 6) {
            return false;
        }
        CompoundTag methods = NbtVersionCompat.getCompound(categories, category);
        if (methods.contains(method) || methods.size() >= 3) {
            return false;
        }
        methods.putBoolean(method, true);
        categories.put(category, methods);
        entry.put("categories", categories);
        return methods.size() == 3;
    }

    /**
     * Completes on the fifth distinct skill id, through collectDistinct with a cap of 5.
     */
    public boolean utilityPurchase(String skill) {
        if (!identifier(skill)) {
            return false;
        }
        return collectDistinct("a208", "skills", skill, 5);
    }

    /**
     * Counts toward 2; realDeath() resets this counter.
     */
    public boolean secondWind() {
        return incrementCounter("a177", 2);
    }

    /**
     * Tracks a debt state in "active": armed when the value rises while capacity was reduced,
     * cleared whenever after reaches 0. Returns true only when an armed debt goes from a positive
     * value to exactly 0. Example: active, before 3.5, after 0.0 gives true and clears the flag.
     */
    public boolean ceilingDebt(double before, double after, boolean capacityReduced) {
        if (!Double.isFinite(before) || !Double.isFinite(after)
            || before < 0.0 || after < 0.0) {
            return false;
        }
        CompoundTag entry = entry("a193");
        if (entry == null) {
            return false;
        }
        boolean active = NbtVersionCompat.getBoolean(entry, "active");
        // Computed from the flag as stored before this call, so a rise and a recovery in the same
        // call cannot both count.
        boolean recovered = active && before > 0.0 && after == 0.0;
        if (after > before && capacityReduced) {
            active = true;
        }
        if (after == 0.0) {
            active = false;
        }
        entry.putBoolean("active", active);
        return recovered;
    }

    public boolean disarmCeilingDebt() {
        // The contains check keeps entry() from creating an a193 entry just to report that nothing
        // was armed.
        if (!writable || !entries().contains("a193")) {
            return false;
        }
        CompoundTag entry = entry("a193");
        if (entry == null || !NbtVersionCompat.getBoolean(entry, "active")) {
            return false;
        }
        entry.putBoolean("active", false);
        return true;
    }

    /**
     * Food and crop ids must be canonical identifier strings; each set completes at 5 distinct
     * ids.
     */
    public boolean repairedFood(String food) {
        if (!machineItemId(food)) {
            return false;
        }
        return collectDistinct("a209", "foods", food, 5);
    }

    public boolean verdantCrop(String crop) {
        if (!machineItemId(crop)) {
            return false;
        }
        return collectDistinct("a128", "crops", crop, 5);
    }

    /**
     * Each dimension sets one bit of a 3-bit mask; unrecognised names map to 0, which collectMask
     * refuses.
     */
    public boolean naturalBonusDimension(String dimension) {
        if (dimension == null) {
            return false;
        }
        return collectMask("a182", switch (dimension) {
            case "minecraft:overworld" -> 1;
            case "minecraft:the_nether" -> 2;
            case "minecraft:the_end" -> 4;
            default -> 0;
        }, 7);
    }

    /**
     * Reads without calling entry(), so no entry is created. The stored string was checked by
     * uuid() at load, so parsing it here cannot fail for a loaded entry.
     */
    public UUID selectedCat() {
        if (!writable || rejected.contains("a119") || !entries().contains("a119")) {
            return null;
        }
        CompoundTag entry = NbtVersionCompat.getCompound(entries(), "a119");
        return NbtVersionCompat.getInt(entry, "version") == 1
            && entry.contains("cat")
            ? UUID.fromString(NbtVersionCompat.getString(entry, "cat")) : null;
    }

    /**
     * The first cat counted becomes the bound cat; kills of any other cat are ignored until
     * invalidateCat clears it. Returns true on the fifth kill, and later kills do not count.
     */
    public boolean catKill(UUID cat) {
        if (cat == null) {
            return false;
        }
        CompoundTag entry = entry("a119");
        if (entry == null) {
            return false;
        }
        if (entry.contains("cat")
            && !cat.toString().equals(NbtVersionCompat.getString(entry, "cat"))) {
            return false;
        }
        int previous = NbtVersionCompat.getInt(entry, "count");
        if (previous >= 5) {
            return false;
        }
        entry.putString("cat", cat.toString());
        entry.putInt("count", previous + 1);
        return previous + 1 == 5;
    }

    /**
     * Only the currently bound cat can be cleared; this removes the binding and resets the count
     * to 0, the state validCat accepts without a cat.
     */
    public boolean invalidateCat(UUID cat) {
        if (cat == null || !cat.equals(selectedCat())) {
            return false;
        }
        CompoundTag entry = entry("a119");
        entry.remove("cat");
        entry.putInt("count", 0);
        return true;
    }

    /**
     * Shared by the id-set checkpoints: stores value as a true byte key, ignores repeats and
     * anything past cap, and returns true only when the set reaches cap on this call.
     */
    private boolean collectDistinct(String id, String field, String value, int cap) {
        CompoundTag entry = entry(id);
        if (entry == null) {
            return false;
        }
        CompoundTag values = NbtVersionCompat.getCompound(entry, field);
        if (values.contains(value) || values.size() >= cap) {
            return false;
        }
        values.putBoolean(value, true);
        // Puts the compound back into the entry, so a newly created set is attached as well as
        // updated.
        entry.put(field, values);
        return values.size() == cap;
    }

    /**
     * On death, resets the second-wind counter and disarms any ceiling debt. Each contains check
     * stops entry() from creating entries that were never used; true only if something actually
     * changed.
     */
    public boolean realDeath() {
        if (!writable) {
            return false;
        }
        boolean changed = false;
        if (entries().contains("a177")) {
            CompoundTag entry = entry("a177");
            if (entry != null && NbtVersionCompat.getInt(entry, "count") != 0) {
                entry.putInt("count", 0);
                changed = true;
            }
        }
        if (entries().contains("a193")) {
            CompoundTag entry = entry("a193");
            if (entry != null && NbtVersionCompat.getBoolean(entry, "active")) {
                entry.putBoolean("active", false);
                changed = true;
            }
        }
        return changed;
    }

    private static boolean validFoodIds(CompoundTag foods) {
        return validRegistryCollection(foods, 5);
    }

    /**
     * Accepts at most cap keys, each a canonical identifier mapped to a true byte, matching what
     * collectDistinct writes.
     */
    private static boolean validRegistryCollection(CompoundTag values, int cap) {
        return values.size() <= cap && values.keySet().stream().allMatch(id ->
            machineItemId(id) && NbtVersionCompat.contains(values, id, Tag.TAG_BYTE)
                && NbtVersionCompat.getBoolean(values, id));
    }

    /**
     * Without a bound cat the count must be 0, since catKill stores the cat on the same call that
     * first increments the count.
     */
    private static boolean validCat(CompoundTag entry) {
        if (!validCounter(entry, 5)) {
            return false;
        }
        return entry.contains("cat")
            ? NbtVersionCompat.contains(entry, "cat", Tag.TAG_STRING)
                && uuid(NbtVersionCompat.getString(entry, "cat"))
            : NbtVersionCompat.getInt(entry, "count") == 0;
    }

    public boolean barefootUndergroundKill() {
        return incrementCounter("a120", 10);
    }

    public boolean ledgerTrackedKill() {
        return incrementCounter("a215", 5);
    }

    /**
     * Increments until maximum and returns true only on the call that reaches it. Example: maximum
     * 10, count 9 gives 10 and true; further calls return false and leave 10.
     */
    private boolean incrementCounter(String id, int maximum) {
        CompoundTag entry = entry(id);
        if (entry == null) {
            return false;
        }
        int previous = NbtVersionCompat.getInt(entry, "count");
        if (previous >= maximum) {
            return false;
        }
        entry.putInt("count", previous + 1);
        return previous + 1 == maximum;
    }

    private static boolean validCounter(CompoundTag entry, int maximum) {
        return NbtVersionCompat.contains(entry, "count", Tag.TAG_INT)
            && NbtVersionCompat.getInt(entry, "count") >= 0
            && NbtVersionCompat.getInt(entry, "count") <= maximum;
    }

    /**
     * The caller's mask may set several of the six bits at once; completion is at 63.
     */
    public boolean machineCategories(int mask) {
        return collectMask("a051", mask, 63);
    }

    public boolean machineDimension(String dimension) {
        return collectMask("a197", switch (dimension) {
            case "minecraft:overworld" -> 1;
            case "minecraft:the_nether" -> 2;
            default -> 0;
        }, 3);
    }

    /**
     * Rejects additions that are zero, negative or carry bits outside target. Returns true only
     * when this call changes the mask and makes it equal target. Example: target 7, stored 3,
     * addition 4 gives 7 and true; adding 4 again gives false because nothing changed.
     */
    private boolean collectMask(String id, int addition, int target) {
        if (addition <= 0 || (addition & ~target) != 0) {
            return false;
        }
        CompoundTag entry = entry(id);
        if (entry == null) {
            return false;
        }
        int old = NbtVersionCompat.getInt(entry, "mask");
        int next = old | addition;
        entry.putInt("mask", next);
        return old != next && next == target;
    }

    /**
     * Adds up to 64 ids per call to a set capped at 42. Adding in sorted order makes the ids kept
     * at the cap depend only on their values, not on set iteration order. Example: 40 stored and
     * three new ids add the first two sorted ones, reach 42, and return true.
     */
    public boolean dissolvedItems(Set<String> additions) {
        if (additions == null || additions.isEmpty() || additions.size() > 64
            || additions.stream().anyMatch(id -> !machineItemId(id))) {
            return false;
        }
        CompoundTag entry = entry("a199");
        if (entry == null) {
            return false;
        }
        CompoundTag items = NbtVersionCompat.getCompound(entry, "items");
        int old = items.size();
        additions.stream().sorted().forEach(item -> {
            if (items.size() < 42) {
                items.putBoolean(item, true);
            }
        });
        entry.put("items", items);
        return old < 42 && items.size() == 42;
    }

    /**
     * Each source UUID has its own group holding up to 3 distinct infuser UUIDs; true when a group
     * gets its third. Touching a source also refreshes its recency through machineGroup, even when
     * no infuser is added.
     */
    public boolean infuserSource(UUID source, UUID infuser) {
        if (source == null || infuser == null) {
            return false;
        }
        CompoundTag entry = entry("a056");
        if (entry == null) {
            return false;
        }
        CompoundTag groups = NbtVersionCompat.getCompound(entry, "groups");
        CompoundTag group = machineGroup(entry, groups, source);
        CompoundTag items = NbtVersionCompat.getCompound(group, "infusers");
        boolean added = !items.contains(infuser.toString()) && items.size() < 3;
        if (added) {
            items.putBoolean(infuser.toString(), true);
        }
        group.put("infusers", items);
        groups.put(source.toString(), group);
        entry.put("groups", groups);
        return added && items.size() == 3;
    }

    /**
     * Per-machine 6-bit masks that reset whenever the stored day_time is missing or
     * OutcomePolicies reports a different day. Example: same day, old mask 31, mask 32 gives 63
     * and true.
     */
    public boolean dissolvedDay(UUID machine, long dayTime, int mask) {
        if (machine == null || mask <= 0 || mask > 63) {
            return false;
        }
        CompoundTag entry = entry("a190");
        if (entry == null) {
            return false;
        }
        if (!entry.contains("day_time")
            || !OutcomePolicies.sameMinecraftDay(NbtVersionCompat.getLong(entry, "day_time"), dayTime)) {
            entry.put("groups", new CompoundTag());
        }
        entry.putLong("day_time", dayTime);
        CompoundTag groups = NbtVersionCompat.getCompound(entry, "groups");
        CompoundTag group = machineGroup(entry, groups, machine);
        int old = NbtVersionCompat.getInt(group, "mask");
        int next = old | mask;
        group.putInt("mask", next);
        groups.put(machine.toString(), group);
        entry.put("groups", groups);
        return old != next && next == 63;
    }

    /**
     * Clears the day's machine groups but keeps day_time and sequence; it returns false and
     * creates nothing when no a190 entry exists.
     */
    public boolean invalidateMachineDay() {
        if (!writable || rejected.contains("a190") || !entries().contains("a190")) {
            return false;
        }
        CompoundTag entry = entry("a190");
        if (entry == null) {
            return false;
        }
        entry.put("groups", new CompoundTag());
        return true;
    }

    /**
     * Returns the group for machine with its "order" set to a new highest sequence, so order
     * measures recency. When 64 groups exist and machine is new, the group with the lowest order
     * is evicted, ties broken by key. The caller must put the returned group back into groups.
     */
    private static CompoundTag machineGroup(
        CompoundTag entry, CompoundTag groups, UUID machine) {
        String key = machine.toString();
        if (!groups.contains(key) && groups.size() >= 64) {
            String oldest = groups.keySet().stream()
                .min(Comparator.comparingLong((String id) -> NbtVersionCompat.getLong(
                    NbtVersionCompat.getCompound(groups, id),
                    "order")).thenComparing(Comparator.naturalOrder()))
                .orElseThrow();
            groups.remove(oldest);
        }
        long sequence = NbtVersionCompat.getLong(entry, "sequence");
        // Before the counter would overflow, the remaining groups are renumbered 1..n in their
        // existing order, which keeps their relative recency and the rule that order never exceeds
        // sequence.
        if (sequence == Long.MAX_VALUE) {
            List<String> ordered = groups.keySet().stream()
                .sorted(Comparator.comparingLong(id -> NbtVersionCompat.getLong(
                    NbtVersionCompat.getCompound(groups, id), "order")))
                .toList();
            sequence = 0L;
            for (String id : ordered) {
                NbtVersionCompat.getCompound(groups, id).putLong(
                    "order", ++sequence);
            }
        }
        CompoundTag group = NbtVersionCompat.getCompound(groups, key);
        group.putLong("order", ++sequence);
        entry.putLong("sequence", sequence);
        return group;
    }

    private static boolean validMask(CompoundTag entry, int maximum) {
        return NbtVersionCompat.contains(entry, "mask", Tag.TAG_INT)
            && NbtVersionCompat.getInt(entry, "mask") >= 0
            && NbtVersionCompat.getInt(entry, "mask") <= maximum;
    }

    /**
     * Requires the identifier's string form to reproduce the input exactly, so only the canonical
     * spelling is accepted and stored keys stay unique.
     */
    private static boolean machineItemId(String value) {
        if (value == null || value.isBlank() || value.length() > 256) {
            return false;
        }
        Identifier id = Identifier.tryParse(value);
        return id != null && !id.getPath().isEmpty()
            && value.equals(id.toString());
    }

    /**
     * Mirrors dissolvedItems: at most 42 canonical ids, each a true byte.
     */
    private static boolean validMachineItems(CompoundTag items) {
        return items.size() <= 42 && items.keySet()
            .stream().allMatch(id -> machineItemId(id)
                && NbtVersionCompat.contains(items, id, Tag.TAG_BYTE)
                && NbtVersionCompat.getBoolean(items, id));
    }

    /**
     * The round trip rejects non-canonical spellings, such as uppercase hex, that UUID.fromString
     * would otherwise accept.
     */
    private static boolean uuid(String value) {
        try {
            return UUID.fromString(value).toString().equals(value);
        } catch (IllegalArgumentException failure) {
            return false;
        }
    }

    /**
     * Enforces machineGroup's invariants: at most 64 UUID-keyed groups, each with an order between
     * 0 and the entry's sequence. Infuser groups need at most 3 UUID flags; day groups need a mask
     * within 63.
     */
    private static boolean validMachineGroups(CompoundTag entry, boolean infusers) {
        if (!NbtVersionCompat.contains(entry, "groups", Tag.TAG_COMPOUND)
            || !NbtVersionCompat.contains(entry, "sequence", Tag.TAG_LONG)
            || NbtVersionCompat.getLong(entry, "sequence") < 0L) {
            return false;
        }
        CompoundTag groups = NbtVersionCompat.getCompound(entry, "groups");
        return groups.size() <= 64 && groups.keySet().stream().allMatch(id -> {
            if (!uuid(id) || !NbtVersionCompat.contains(groups, id, Tag.TAG_COMPOUND)) {
                return false;
            }
            CompoundTag group = NbtVersionCompat.getCompound(groups, id);
            if (!NbtVersionCompat.contains(group, "order", Tag.TAG_LONG)
                || NbtVersionCompat.getLong(group, "order") < 0L
                || NbtVersionCompat.getLong(group, "order")
                > NbtVersionCompat.getLong(entry, "sequence")) {
                return false;
            }
            if (!infusers) {
                return validMask(group, 63);
            }
            if (!NbtVersionCompat.contains(group, "infusers", Tag.TAG_COMPOUND)) {
                return false;
            }
            CompoundTag items = NbtVersionCompat.getCompound(group, "infusers");
            return items.size() <= 3 && items.keySet().stream().allMatch(key ->
                uuid(key) && NbtVersionCompat.contains(items, key, Tag.TAG_BYTE)
                    && NbtVersionCompat.getBoolean(items, key));
        });
    }

    /**
     * Returns a copy, so later changes to this object do not show up in a saved tag.
     */
    public CompoundTag save() {
        return root.copy();
    }

    public static AchievementProgress load(CompoundTag tag) {
        return new AchievementProgress(tag);
    }

    /**
     * True only for an untouched writable tree; any entry, even one created by a record call that
     * returned false, makes it non-empty.
     */
    public boolean empty() {
        return writable && entries().isEmpty() && root.keySet().equals(Set.of("version", "entries"));
    }

    /**
     * Unlike machineItemId, this accepts any parsable identifier of up to 128 characters without
     * requiring the canonical spelling.
     */
    private static boolean identifier(String value) {
        return value != null && value.length() <= 128 && Identifier.tryParse(value) != null;
    }

    private static boolean text(CompoundTag tag, String key, int cap) {
        return NbtVersionCompat.contains(tag, key, Tag.TAG_STRING)
            && NbtVersionCompat.getString(tag, key).length() <= cap;
    }

    private static boolean validIds(CompoundTag ids, int cap) {
        return ids.size() <= cap && ids.keySet().stream().allMatch(id ->
            identifier(id) && NbtVersionCompat.contains(ids, id, Tag.TAG_BYTE)
                && NbtVersionCompat.getBoolean(ids, id));
    }

    /**
     * Checks the two-level layout that activity writes: up to cap identifier-keyed categories,
     * each a set of at most perCategory true flags.
     */
    private static boolean validCollection(CompoundTag entry, String key, int cap, int perCategory) {
        if (!NbtVersionCompat.contains(entry, key, Tag.TAG_COMPOUND)) {
            return false;
        }
        CompoundTag categories = NbtVersionCompat.getCompound(entry, key);
        return categories.size() <= cap && categories.keySet().stream().allMatch(id ->
            identifier(id) && NbtVersionCompat.contains(categories, id, Tag.TAG_COMPOUND)
                && validIds(NbtVersionCompat.getCompound(categories, id), perCategory));
    }
}
