/*
 * Turns a crafting grid of identical essentium carriers into a different carrier at the same
 * denomination, for both nine-to-one crafting and one-to-nine disassembly. The convert method
 * scans every slot and rejects the grid on any mismatch. It then creates the output carrier and
 * returns it only if the total amount is conserved.
 */
package com.telvibex.essence_ascendance.infuser;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;

/** Validated equal-denomination carrier crafting and disassembly. */
final class EssentiumCarrierCrafting {

    private EssentiumCarrierCrafting() {
    }

    /**
     * Requires every occupied slot to hold an identical validated source carrier, then re-issues the
     * same denomination on the output carrier and only accepts the result if the total amount is preserved.
     */
    static ItemStack convert(CraftingInput input, Item sourceCarrier, Item outputCarrier, boolean requireFullGrid) {
        // If either carrier is not an essentium item, there is no result, and no slot is ever
        // read.
        if (!(sourceCarrier instanceof EssentiumItem) || !(outputCarrier instanceof EssentiumItem)) {
            return ItemStack.EMPTY;
        }
        EssentiumCarrierData.Value source = null;
        long sourceDenomination = 0L;
        int occupied = 0;
        for (int index = 0; index < input.size(); index++) {
            ItemStack stack = input.getItem(index);
            if (stack.isEmpty()) {
                continue;
            }
            if (!stack.is(sourceCarrier)) {
                return ItemStack.EMPTY;
            }
            EssentiumCarrierData.Value value = EssentiumCarrierData.readValidated(stack).orElse(null);
            if (value == null) {
                return ItemStack.EMPTY;
            }
            long denomination = EssentiumCarrierData.fullDenomination(stack, value);
            if (denomination == 0L) {
                return ItemStack.EMPTY;
            }
            // The first occupied slot sets the reference essence, grade, denomination and amount,
            // and every later slot must match all four of them or the grid is rejected.
            if (source == null) {
                source = value;
                sourceDenomination = denomination;
            } else if (!(source.essence().equals(value.essence()) && source.grade() == value.grade()
                    && sourceDenomination == denomination && source.amount() == value.amount())) {
                return ItemStack.EMPTY;
            }
            occupied++;
        }
        // Full-grid crafting needs exactly nine matching stacks, and disassembly needs exactly
        // one. An empty grid leaves source null, so it also fails.
        if (source == null || occupied != (requireFullGrid ? 9 : 1)) {
            return ItemStack.EMPTY;
        }
        ItemStack result = EssentiumCarrierData.createAtDenomination(
                outputCarrier, source.essence(), source.grade(), sourceDenomination);
        if (result.isEmpty()) {
            return result;
        }
        // Full-grid crafting yields one output carrier, and disassembly yields nine.
        result.setCount(requireFullGrid ? 1 : 9);
        // This is a conservation check: for example, nine inputs of amount 10 total 90, so the
        // output amount times its count must also be 90. An overflow in multiplyExact also rejects
        // the result.
        try {
            long inputAmount = Math.multiplyExact(source.amount(), occupied);
            long outputAmount = Math.multiplyExact(EssentiumCarrierData.readValidated(result).orElseThrow().amount(),
                    result.getCount());
            return inputAmount == outputAmount ? result : ItemStack.EMPTY;
        } catch (ArithmeticException ignored) {
            return ItemStack.EMPTY;
        }
    }
}
