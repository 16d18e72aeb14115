package com.telvibex.essence_ascendance.balance.engine;

import net.minecraft.world.item.enchantment.Enchantment;

/** What an enchantment's native effect components do. */
final class NativeEnchantmentEffects {
    private NativeEnchantmentEffects() {}

    /** Whether every effect only suppresses experience; no host effect kind does. */
    static boolean onlyExperienceSuppression(Enchantment enchantment, int level) {
        return false;
    }
}
