/*
 * Checks the essentium carrier crafting recipe: nine identical nuggets combine into one carrier
 * whose amount is their sum, one carrier splits back into nine, and short or mixed grids give
 * nothing.
 */
package com.telvibex.essence_ascendance.infuser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvibex.essence_ascendance.essence.EssenceTypes;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.server.Main;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;

import org.junit.jupiter.api.Test;

class EssentiumCarrierTest {
    /**
     * Fills the first copies slots of a 3x3 grid with separate copies of stack and leaves the rest
     * empty.
     */
    private static CraftingInput grid(ItemStack stack, int copies) {
        List<ItemStack> items = new ArrayList<>(Collections.nCopies(9, ItemStack.EMPTY));
        for (int i = 0; i < copies; i++) items.set(i, stack.copy());
        return CraftingInput.of(3, 3, items);
    }

    @Test
    void nineCarriersCombineIntoOneAndSplitBackKeepingTheAmount() throws Exception {
        Main.start(true, new PrintStream(new ByteArrayOutputStream()));
        // The combining recipe is decoded from an empty compound tag through its serializer's
        // codec.
        EssentiumCarrierRecipe combine = EssenceInfuserContent.ESSENTIUM_COMBINE.get().codec().codec()
                .parse(NbtOps.INSTANCE, new CompoundTag()).getOrThrow();
        ItemStack nugget = EssentiumCarrierData.createAtDenomination(EssenceInfuserContent.ESSENTIUM_NUGGET.get(),
                EssenceTypes.VITALITY, 2, 10L);
        ItemStack ingot = combine.assemble(grid(nugget, 9));
        assertEquals(1, ingot.getCount());
        // Nine nuggets of 10 give one carrier of 90 that keeps type VITALITY and denomination 2.
        assertEquals(new EssentiumCarrierData.Value(EssenceTypes.VITALITY, 2, 90L), EssentiumCarrierData.readValidated(ingot).orElseThrow());
        assertTrue(combine.assemble(grid(nugget, 8)).isEmpty());
        // Built with false, the recipe splits: one carrier of 90 yields nine nuggets of 10 each,
        // so no amount is lost.
        ItemStack nuggets = new EssentiumCarrierRecipe(CraftingBookCategory.MISC, false).assemble(grid(ingot, 1));
        assertEquals(9, nuggets.getCount());
        assertEquals(10L, EssentiumCarrierData.readValidated(nuggets).orElseThrow().amount());
        ItemStack other = EssentiumCarrierData.createAtDenomination(EssenceInfuserContent.ESSENTIUM_NUGGET.get(),
                EssenceTypes.OFFENSE, 2, 10L);
        // Eight VITALITY nuggets plus one OFFENSE nugget fill the grid but are rejected.
        List<ItemStack> mixed = new ArrayList<>(Collections.nCopies(8, nugget)); mixed.add(other);
        assertTrue(combine.assemble(CraftingInput.of(3, 3, mixed)).isEmpty());
    }
}
