/*
 * Holds an immutable snapshot of a paid infuser job: the recipe id, the workpiece and result
 * stacks, the essence amounts required and paid so far, which pool funded each paid amount, and an
 * optional credit. begin creates a job with nothing paid, add returns a new snapshot after each
 * payment, and complete reports when paid equals required. The constructor validates every
 * snapshot, so each step either yields a consistent job or throws. Snapshots persist as NBT
 * through save and load, or ride on a copy of the workpiece through carry, carried and
 * withoutCarried.
 */
package com.telvibex.essence_ascendance.infuser;

import com.telvibex.essence_ascendance.data.ItemStackNbtCompat;
import com.telvibex.essence_ascendance.data.NbtVersionCompat;
import com.telvibex.essence_ascendance.essence.EssenceTypes;
import com.telvibex.essence_ascendance.team.PoolId;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/** Progress of a paid infuser job; can be saved to NBT or carried on the workpiece stack. */
public record InfusionJobProgress(Identifier recipe, ItemStack workpiece, ItemStack result,
                                  Map<Identifier, Long> required, Map<Identifier, Long> paid,
                                  UUID identity,
                                  UUID recipient,
                                  Map<PoolId, Map<Identifier, Long>> funding,
                                  InfuserJobCredit credit) {
    /**
     * Custom-data key under which carry stores the saved job on a stack.
     */
    private static final String PORTABLE_TAG = "essence_ascendance_paid_job";

    public InfusionJobProgress {
        // Copies the stacks so later edits to the caller's stacks cannot change the record; the
        // accessors below copy again on the way out.
        workpiece = workpiece.copy(); result = result.copy();
        required = Map.copyOf(required); paid = Map.copyOf(paid); identity = Objects.requireNonNull(identity);
        // A credit keyed to a different action id is silently dropped, so any kept credit belongs
        // to this job's identity.
        if (credit != null && !identity.equals(credit.actionId())) credit = null;
        // Deep-copies funding, first each pool's amounts and then the outer map.
        Map<PoolId, Map<Identifier, Long>> owners = new LinkedHashMap<>();
        funding.forEach((pool, amounts) -> owners.put(pool, Map.copyOf(amounts)));
        funding = Map.copyOf(owners);
        // Each required type must be one of EssenceTypes.ORDERED and have a positive amount.
        for (Map.Entry<Identifier, Long> entry : required.entrySet()) {
            if (entry.getValue() <= 0 || EssenceTypes.ORDERED.stream().noneMatch(type -> type.id().equals(entry.getKey())))
                throw new IllegalArgumentException("Invalid job requirement");
        }
        if (required.isEmpty() || InfusionPayments.total(required) <= 0) throw new IllegalArgumentException("Empty job");
        // Each paid amount must be positive and no more than its requirement. A type missing from
        // required gets a limit of 0 and so always fails, and absent entries stand for zero paid.
        for (Map.Entry<Identifier, Long> entry : paid.entrySet()) {
            if (entry.getValue() <= 0 || entry.getValue() > required.getOrDefault(entry.getKey(), 0L))
                throw new IllegalArgumentException("Invalid paid job");
        }
        // Summed per type across pools, funding must equal paid exactly. For example, pool A with
        // 3 fire and pool B with 2 fire needs paid fire of 5. addExact throws ArithmeticException
        // on overflow.
        Map<Identifier, Long> attributed = new LinkedHashMap<>();
        funding.values().forEach(owner -> owner.forEach((type, amount) -> attributed.merge(type, amount, Math::addExact)));
        if (!attributed.equals(paid))
            throw new IllegalArgumentException("Paid job attribution does not match committed progress");
    }

    /**
     * Sizes a copy of the context workpiece to the recipe's input count, takes the recipe's
     * per-essence minimums as required, and draws a fresh random identity, with nothing paid or
     * funded and no credit.
     */
    public static InfusionJobProgress begin(EssenceInfuserRecipe recipe, EssenceInfuserRecipeContext context,
                                            UUID recipient) {
        ItemStack input = context.workpiece().copy(); input.setCount(recipe.inputCount());
        return new InfusionJobProgress(recipe.id(), input, recipe.createOutput(context),
                recipe.essenceRequirements(context).minimumByEssence(), Map.of(), UUID.randomUUID(), recipient,
                Map.of(), null);
    }

    /**
     * Rebuilds the expected input the same way begin does, so a job matches only while its recipe
     * id, input, output and requirements are all unchanged.
     */
    public boolean matches(EssenceInfuserRecipe current, EssenceInfuserRecipeContext context) {
        ItemStack input = context.workpiece().copy(); input.setCount(current.inputCount());
        return recipe.equals(current.id()) && ItemStack.matches(workpiece, input)
                && ItemStack.matches(result, current.createOutput(context))
                && required.equals(current.essenceRequirements(context).minimumByEssence());
    }

    /**
     * Combines each amount through InfusionPayments.next with its requirement and prior payment,
     * and records the same amounts against pool in funding; the constructor then re-validates the
     * whole result.
     */
    public InfusionJobProgress add(Map<Identifier, Long> amounts, PoolId pool) {
        Map<Identifier, Long> next = new LinkedHashMap<>(paid);
        amounts.forEach((type, amount) -> next.put(type, InfusionPayments
                .next(required.getOrDefault(type, 0L), paid.getOrDefault(type, 0L), amount)));
        return new InfusionJobProgress(recipe, workpiece, result, required, next, identity, recipient,
                InfusionPayments.attribute(funding, pool, amounts), credit);
    }

    /**
     * Rewrites the credit's action id to this job's identity so the constructor keeps it; null
     * clears the credit.
     */
    public InfusionJobProgress withCredit(InfuserJobCredit value) {
        InfuserJobCredit same = value == null ? null : new InfuserJobCredit(identity, value.actor(),
                value.source(), value.observedSupply(), value.mixedSupply());
        return new InfusionJobProgress(recipe, workpiece, result, required, paid, identity, recipient,
                funding, same);
    }

    /**
     * Because every paid entry is positive and within its requirement, equality means every
     * required type is paid in full.
     */
    public boolean complete() { return required.equals(paid); }
    public ItemStack workpiece() { return workpiece.copy(); }
    public ItemStack result() { return result.copy(); }

    /**
     * Writes version 3 and leaves out the stacks, so the metadata can be paired with stacks
     * supplied separately through loadMetadata.
     */
    public CompoundTag saveMetadata() {
        CompoundTag tag = new CompoundTag(); tag.putInt("version", 3); tag.putString("recipe", recipe.toString());
        tag.put("required", amounts(required)); tag.put("paid", amounts(paid));
        NbtVersionCompat.putUUID(tag, "identity", identity);
        if (recipient != null) NbtVersionCompat.putUUID(tag, "recipient", recipient);
        if (credit != null) tag.put("operation_credit", credit.save());
        tag.put("funding", InfusionPayments.saveFunding(funding)); return tag;
    }

    public CompoundTag save(HolderLookup.Provider registries) {
        CompoundTag tag = saveMetadata();
        tag.put("workpiece", ItemStackNbtCompat.save(workpiece, registries));
        tag.put("result", ItemStackNbtCompat.save(result, registries)); return tag;
    }

    public static InfusionJobProgress loadMetadata(CompoundTag tag, ItemStack workpiece,
                                                   ItemStack result) {
        // Only versions 2 and 3 load; anything else, including a missing version read as 0,
        // throws.
        if (tag.getIntOr("version", 0) != 2 && tag.getIntOr("version", 0) != 3)
            throw new IllegalStateException("Unsupported paid Infuser job format; preserve this world and use a new development world");
        // Version 2 tags carry no credit, and a version 3 credit that fails InfuserJobCredit.load
        // comes back null. Bad amounts or funding throw in the constructor. List element type 10
        // is the NBT compound tag type.
        return new InfusionJobProgress(
                Identifier.parse(tag.getStringOr("recipe", "")), workpiece, result,
                amounts(tag.getCompoundOrEmpty("required")), amounts(tag.getCompoundOrEmpty("paid")),
                NbtVersionCompat.getUUID(tag, "identity"),
                NbtVersionCompat.hasUUID(tag, "recipient") ? NbtVersionCompat.getUUID(tag, "recipient") : null,
                InfusionPayments.loadFunding(NbtVersionCompat.getList(tag, "funding", 10)),
                tag.getIntOr("version", 0) == 3
                        ? InfuserJobCredit.load(tag.getCompoundOrEmpty("operation_credit"))
                        : null);
    }

    /**
     * A missing or unparseable workpiece or result stack throws through orElseThrow.
     */
    public static InfusionJobProgress load(CompoundTag tag, HolderLookup.Provider registries) {
        return loadMetadata(tag,
                ItemStackNbtCompat.parse(registries, tag.getCompoundOrEmpty("workpiece")).orElseThrow(),
                ItemStackNbtCompat.parse(registries, tag.getCompoundOrEmpty("result")).orElseThrow());
    }

    /**
     * Stores the full saved job plus the tick count on a fresh copy of the workpiece.
     */
    public ItemStack carry(HolderLookup.Provider registries, int ticks) {
        ItemStack stack = workpiece(); CompoundTag saved = save(registries); saved.putInt("processing_ticks", ticks);
        CustomData.update(DataComponents.CUSTOM_DATA, stack, data -> data.put(PORTABLE_TAG, saved));
        return stack;
    }

    /**
     * Returns an empty tag when the stack has no custom data or no carried job. Because copyTag is
     * used, edits to the returned tag do not reach the stack.
     */
    public static CompoundTag carried(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data == null ? new CompoundTag() : data.copyTag().getCompoundOrEmpty(PORTABLE_TAG);
    }

    /**
     * Removes only the carried-job key from a copy, leaving any other custom data in place.
     */
    public static ItemStack withoutCarried(ItemStack stack) {
        ItemStack clean = stack.copy();
        CustomData.update(DataComponents.CUSTOM_DATA, clean, data -> data.remove(PORTABLE_TAG));
        return clean;
    }

    /**
     * Keys are identifier strings, and amounts are stored as longs.
     */
    private static CompoundTag amounts(Map<Identifier, Long> values) {
        CompoundTag tag = new CompoundTag(); values.forEach((type, amount) -> tag.putLong(type.toString(), amount)); return tag;
    }
    private static Map<Identifier, Long> amounts(CompoundTag tag) {
        Map<Identifier, Long> values = new LinkedHashMap<>();
        // A value that cannot be read as a long becomes 0, which the constructor then rejects for
        // required and paid amounts.
        for (String key : tag.keySet()) values.put(Identifier.parse(key), tag.getLongOr(key, 0L));
        return values;
    }
}
