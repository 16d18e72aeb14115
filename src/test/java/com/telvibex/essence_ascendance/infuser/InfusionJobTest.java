/*
 * Tests the arithmetic of infusion payments and throughput, then follows a job's progress as it is
 * saved, loaded and carried on a workpiece stack. The job test parses a recipe needing 5 OFFENSE
 * and 2 DEFENSE, funds it in two steps, and checks that its state survives each round trip.
 */
package com.telvibex.essence_ascendance.infuser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.telvibex.essence_ascendance.essence.EssenceTypes;
import com.telvibex.essence_ascendance.team.PoolId;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.Main;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class InfusionJobTest {
    private static final Identifier OFFENSE = EssenceTypes.OFFENSE.id(), DEFENSE = EssenceTypes.DEFENSE.id();

    @Test
    void planningTakesEachEssenceInOrderWithinRoomStockAndSharedBudget() {
        // The LinkedHashMap keeps OFFENSE before DEFENSE, the order that planning follows.
        Map<Identifier, Long> required = new LinkedHashMap<>(Map.of(OFFENSE, 3L));
        required.put(DEFENSE, 4L);
        // With a budget of 5, OFFENSE takes its full 3, which leaves 2 of the 4 DEFENSE needs.
        assertEquals(Map.of(OFFENSE, 3L, DEFENSE, 2L), InfusionPayments.plan(required, type -> 0L, type -> 100L, 5L));
        // With 2 OFFENSE already held, only 1 more is needed, and DEFENSE gets its full 4 from the
        // budget of 10.
        assertEquals(Map.of(OFFENSE, 1L, DEFENSE, 4L),
                InfusionPayments.plan(required, type -> type.equals(OFFENSE) ? 2L : 0L, type -> 100L, 10L));
        // With no OFFENSE in stock, OFFENSE is left out of the plan instead of being mapped to 0.
        assertEquals(Map.of(DEFENSE, 4L), InfusionPayments.plan(required, type -> 0L, type -> type.equals(OFFENSE) ? 0L : 9L, 10L));
        assertThrows(IllegalArgumentException.class, () -> InfusionPayments.next(10L, 7L, 4L));
    }

    @Test
    void throughputCarriesTwentiethsBetweenTicks() {
        // Amounts count in twentieths: 30 over 1 tick gives 1 with 10 left over; carrying that 10
        // into the next call makes 40, exactly 2 with nothing left.
        var first = EssenceInfuserBalance.throughputForTicks(30L, 1, 0);
        assertEquals(new EssenceInfuserBalance.Throughput(1L, 10), first);
        assertEquals(new EssenceInfuserBalance.Throughput(2L, 0), EssenceInfuserBalance.throughputForTicks(30L, 1, first.remainderTwentieths()));
        // Long.MAX_VALUE over 40 ticks stays at Long.MAX_VALUE instead of overflowing.
        assertEquals(Long.MAX_VALUE, EssenceInfuserBalance.throughputForTicks(Long.MAX_VALUE, 40, 0).amount());
    }

    @Test
    void jobProgressSurvivesNbtAndTravelsOnTheWorkpiece() throws Exception {
        Main.start(true, new PrintStream(new ByteArrayOutputStream()));
        EssenceInfuserRecipe recipe = EssenceInfuserRecipe.parse(Identifier.parse("essence_ascendance:test"), JsonParser.parseString(
                "{\"input\":\"minecraft:book\",\"result\":\"essence_ascendance:essentium_nugget\",\"essence\":{\"essence_ascendance:offense\":5,\"essence_ascendance:defense\":2}}")
                .getAsJsonObject());
        EssenceInfuserRecipeContext context = new EssenceInfuserRecipeContext(new ItemStack(Items.BOOK, 3), null);
        PoolId pool = PoolId.newNative(PoolId.Kind.SOLO);
        InfusionJobProgress job = InfusionJobProgress.begin(recipe, context, UUID.randomUUID())
                .add(Map.of(OFFENSE, 3L), pool).withCredit(InfuserJobCredit.begin(UUID.randomUUID()));
        // OFFENSE already holds 3 of its 5, so another 3 would overshoot and is rejected.
        assertThrows(IllegalArgumentException.class, () -> job.add(Map.of(OFFENSE, 3L), pool));
        HolderLookup.Provider registries = new HolderLookup.Provider() { };
        InfusionJobProgress loaded = InfusionJobProgress.load(job.save(registries), registries);
        assertTrue(loaded.matches(recipe, context));
        assertEquals(job.funding(), loaded.funding());
        assertEquals(job.credit(), loaded.credit());
        // carry stores the job on a stack with 40 processing ticks; carried reads it back, and
        // withoutCarried strips it.
        ItemStack carried = job.carry(registries, 40);
        CompoundTag tag = InfusionJobProgress.carried(carried);
        assertEquals(40, tag.getIntOr("processing_ticks", 0));
        // Adding 2 OFFENSE and 2 DEFENSE brings the job to exactly 5 and 2, so it completes.
        InfusionJobProgress back = InfusionJobProgress.load(tag, registries).add(Map.of(OFFENSE, 2L, DEFENSE, 2L), pool);
        assertTrue(back.complete());
        assertEquals(5L, EssentiumCarrierData.readValidated(back.result()).orElseThrow().amount());
        assertTrue(InfusionJobProgress.carried(InfusionJobProgress.withoutCarried(carried)).isEmpty());
    }
}
