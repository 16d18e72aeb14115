package com.telvibex.essence_ascendance.text;

import com.telvibex.essence_ascendance.EssenceAscendance;
import com.telvibex.essence_ascendance.essence.EssenceDefinition;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Translatable text of the mod; each kind of text has its own key prefix.
 */
public final class EssenceText {
    private static final String COMMAND = "command." + EssenceAscendance.MOD_ID + ".";
    private static final String GUI = "gui." + EssenceAscendance.MOD_ID + ".";
    private static final String TERM = "term." + EssenceAscendance.MOD_ID + ".";
    private static final String FOCUS_TIER = "focus_tier." + EssenceAscendance.MOD_ID + ".";

    private EssenceText() {
    }

    public static MutableComponent command(String key, Object... arguments) {
        return Component.translatable(COMMAND + key, arguments);
    }

    public static MutableComponent gui(String key, Object... arguments) {
        return Component.translatable(GUI + key, arguments);
    }

    public static MutableComponent term(String key) {
        return Component.translatable(TERM + key);
    }

    /** The essence's full name, e.g. "Offense Essence". */
    public static MutableComponent essence(EssenceDefinition essence) {
        return Component.translatable(essenceKey(essence));
    }

    /** The essence's short name, e.g. "Offense". */
    public static MutableComponent essenceShort(EssenceDefinition essence) {
        return Component.translatable(essenceKey(essence) + ".short");
    }

    public static MutableComponent focusTier(int grade) {
        return Component.translatable(FOCUS_TIER + grade);
    }

    /** A cue's caption; the catalog's subtitleKey is the full key, e.g. "subtitles.essence_ascendance.interface.denied". */
    public static MutableComponent audioSubtitle(String subtitle) {
        return Component.translatable(subtitle);
    }

    /** A whole essence amount with grouping, e.g. 1234567 as "1,234,567". */
    public static String wholeAmount(long amount) {
        return new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(amount);
    }

    private static String essenceKey(EssenceDefinition essence) {
        return "essence." + essence.id().getNamespace() + "." + essence.id().getPath();
    }
}
