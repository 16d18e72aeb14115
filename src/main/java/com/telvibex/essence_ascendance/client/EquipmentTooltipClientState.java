package com.telvibex.essence_ascendance.client;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Equipment tooltip lines the client built from the runtime balance, kept until the balance changes. */
public final class EquipmentTooltipClientState {
    private static final Map<Object, List<Component>> TOOLTIPS = new HashMap<>();

    private EquipmentTooltipClientState() {
    }

    public static void init() {
        clear();
    }

    public static void clear() {
        TOOLTIPS.clear();
    }

    /** The guarded movement percent the balance gives the item; no item names one, so the native slowdown stands. */
    public static double guardedMovementPercent(ItemStack stack) {
        return 0.0D;
    }

    /** The cached tooltip lines of the stack's item, lower case, for catalog search. */
    public static Set<String> getSearchTerms(ItemStack stack) {
        Set<String> terms = new LinkedHashSet<>();
        for (Component line : TOOLTIPS.getOrDefault(stack.getItem(), List.of())) {
            terms.add(line.getString().toLowerCase(Locale.ROOT));
        }
        return terms;
    }
}
