package com.telvibex.essence_ascendance.infuser;

import com.telvibex.essence_ascendance.essence.EssenceDefinition;
import com.telvibex.essence_ascendance.essence.EssenceTypes;

import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/** The essence an essentium carrier holds: its essence, infusion grade, amount and denomination. */
public final class EssentiumCarrierData {
    private static final String TAG = "essence_ascendance_essentium";
    public static final int MAX_GRADE = 5;

    public record Value(EssenceDefinition essence, int grade, long amount) {}

    private EssentiumCarrierData() {
    }

    public static boolean isEssentium(ItemStack stack) {
        return stack != null && !stack.isEmpty() && stack.getItem() instanceof EssentiumItem;
    }

    /** Reads the carrier's value; anything malformed, unknown or out of range reads as empty. */
    public static Optional<Value> readValidated(ItemStack stack) {
        CustomData data = isEssentium(stack) ? stack.get(DataComponents.CUSTOM_DATA) : null;
        if (data == null) return Optional.empty();
        CompoundTag tag = data.copyTag().getCompoundOrEmpty(TAG);
        Identifier id = Identifier.tryParse(tag.getStringOr("essence", ""));
        EssenceDefinition essence = EssenceTypes.ORDERED.stream().filter(type -> type.id().equals(id)).findFirst().orElse(null);
        int grade = tag.getIntOr("grade", -1);
        long amount = tag.getLongOr("amount", 0L), denomination = tag.getLongOr("denomination", 0L);
        if (essence == null || grade < 0 || grade > MAX_GRADE || amount <= 0L || denomination <= 0L) return Optional.empty();
        return Optional.of(new Value(essence, grade, amount));
    }

    /** The carrier's denomination when it is full (amount equals denomination times scale), else 0. */
    public static long fullDenomination(ItemStack stack, Value value) {
        long denomination = stack.get(DataComponents.CUSTOM_DATA).copyTag().getCompoundOrEmpty(TAG).getLongOr("denomination", 0L);
        try {
            return Math.multiplyExact(denomination, ((EssentiumItem) stack.getItem()).scale()) == value.amount() ? denomination : 0L;
        } catch (ArithmeticException ignored) {
            return 0L;
        }
    }

    /** A full carrier of the given denomination, or EMPTY when the amount would overflow. */
    public static ItemStack createAtDenomination(Item carrier, EssenceDefinition essence, int grade, long denomination) {
        if (!(carrier instanceof EssentiumItem item) || denomination <= 0L || grade < 0 || grade > MAX_GRADE) return ItemStack.EMPTY;
        long amount;
        try {
            amount = Math.multiplyExact(denomination, item.scale());
        } catch (ArithmeticException ignored) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = new ItemStack(carrier);
        CompoundTag tag = new CompoundTag();
        tag.putString("essence", essence.id().toString());
        tag.putInt("grade", grade);
        tag.putLong("amount", amount);
        tag.putLong("denomination", denomination);
        CustomData.update(DataComponents.CUSTOM_DATA, stack, data -> data.put(TAG, tag));
        return stack;
    }

    /** Essence returned when the carrier is extracted, in millionths of a unit. */
    public static long extractionYieldMicroUnits(Value value) {
        return Math.multiplyExact(value.amount(), 1_000_000L);
    }
}
