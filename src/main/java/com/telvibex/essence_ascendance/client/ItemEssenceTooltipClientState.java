package com.telvibex.essence_ascendance.client;

import com.telvibex.essence_ascendance.essence.EssenceDefinition;
import com.telvibex.essence_ascendance.essence.EssenceTypes;
import com.telvibex.essence_ascendance.network.ItemEssenceTooltipPayload;
import com.telvibex.essence_ascendance.text.EssenceText;

import dev.architectury.networking.NetworkManager;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/** The item essence yields (micro units per item) the server sent on join, read for tooltips and search terms. */
public final class ItemEssenceTooltipClientState {
    private static Map<Identifier, Map<Identifier, Long>> yields = Map.of();
    private static boolean initialized;

    private ItemEssenceTooltipClientState() {
    }

    public static void init() {
        if (initialized) return;
        initialized = true;
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, ItemEssenceTooltipPayload.TYPE, ItemEssenceTooltipPayload.CODEC,
                (payload, context) -> ClientPacketDispatch.queue(context, () -> yields = payload.yields()));
    }

    /** The essence names and whole amounts one of the stack's items dissolves into. */
    public static Set<String> getSearchTerms(ItemStack stack) {
        Set<String> terms = new LinkedHashSet<>();
        yields.getOrDefault(BuiltInRegistries.ITEM.getKey(stack.getItem()), Map.of())
                .forEach((essence, micros) -> terms.addAll(getDirectSearchTermsMicros(essence, micros)));
        return terms;
    }

    /** The essence's full and short names and the whole amount of the given micro units, lower case. */
    public static Set<String> getDirectSearchTermsMicros(Identifier essence, long micros) {
        Set<String> terms = new LinkedHashSet<>();
        for (EssenceDefinition definition : EssenceTypes.ORDERED) {
            if (!definition.id().equals(essence)) continue;
            terms.add(EssenceText.essence(definition).getString().toLowerCase(Locale.ROOT));
            terms.add(EssenceText.essenceShort(definition).getString().toLowerCase(Locale.ROOT));
        }
        terms.add(EssenceText.wholeAmount(micros / 1_000_000L));
        return terms;
    }

    /** Micro units of each essence one of the stack's items dissolves into. */
    public static Map<Identifier, Long> yields(ItemStack stack) {
        return yields.getOrDefault(BuiltInRegistries.ITEM.getKey(stack.getItem()), Map.of());
    }
}
