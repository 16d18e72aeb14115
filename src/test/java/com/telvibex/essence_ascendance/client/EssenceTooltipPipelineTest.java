/*
 * Checks the tooltip lines the essence pipeline adds for essentium carriers. A vitality nugget
 * gets one line naming its essence and amount, and a nugget created with a very large amount gets
 * no line.
 */
package com.telvibex.essence_ascendance.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.telvibex.essence_ascendance.essence.EssenceTypes;
import com.telvibex.essence_ascendance.infuser.EssenceInfuserContent;
import com.telvibex.essence_ascendance.infuser.EssentiumCarrierData;
import com.telvibex.essence_ascendance.text.EssenceText;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.Main;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class EssenceTooltipPipelineTest {
    /**
     * Runs the pipeline on an empty list, with the last two arguments null, and returns the plain
     * text of each line it added.
     */
    private static List<String> lines(ItemStack stack) {
        List<Component> tooltip = new ArrayList<>();
        EssenceTooltipPipeline.apply(stack, tooltip, null, null);
        return tooltip.stream().map(Component::getString).toList();
    }

    @Test
    void aCarrierShowsItsExtractionYieldAndOneTooLargeToCountShowsNothing() throws Exception {
        // The server is started inside the test, before any content holder is read.
        Main.start(true, new PrintStream(new ByteArrayOutputStream()));
        ItemStack nugget = EssentiumCarrierData.createAtDenomination(EssenceInfuserContent.ESSENTIUM_NUGGET.get(),
                EssenceTypes.VITALITY, 2, 1_000L);
        // The expected amount is read back from the carrier's validated data, not computed, so the
        // line is checked only for its format via wholeAmount.
        long amount = EssentiumCarrierData.readValidated(nugget).orElseThrow().amount();
        assertEquals(List.of("Vitality Essence: " + EssenceText.wholeAmount(amount)), lines(nugget));
        // A nugget created with denomination 2 and Long.MAX_VALUE / 1000 must produce no tooltip
        // line at all.
        assertEquals(List.of(), lines(EssentiumCarrierData.createAtDenomination(EssenceInfuserContent.ESSENTIUM_NUGGET.get(),
                EssenceTypes.VITALITY, 2, Long.MAX_VALUE / 1_000L)));
    }
}
