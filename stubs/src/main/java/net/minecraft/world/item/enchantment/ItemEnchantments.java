// Stand-in for Minecraft's net.minecraft.world.item.enchantment.ItemEnchantments: the enchantments on a stack, each with its level.
package net.minecraft.world.item.enchantment;
import net.minecraft.core.Holder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import net.minecraft.core.Holder;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());
    private final Map<Holder<Enchantment>, Integer> levels;

    private ItemEnchantments(Map<Holder<Enchantment>, Integer> levels) {
        this.levels = levels;
    }

    public boolean isEmpty() {
        return levels.isEmpty();
    }

    public Set<Entry> entrySet() {
        return levels.entrySet().stream().map(entry -> new Entry(entry.getKey(), entry.getValue()))
                .collect(Collectors.toCollection(java.util.LinkedHashSet::new));
    }

    public record Entry(Holder<Enchantment> getKey, int getIntValue) {
    }

    public static final class Mutable {
        private final Map<Holder<Enchantment>, Integer> levels;

        public Mutable(ItemEnchantments initial) {
            this.levels = new LinkedHashMap<>(initial.levels);
        }

        /** A level of 0 or less removes the enchantment. */
        public void set(Holder<Enchantment> enchantment, int level) {
            // Levels are stored uncapped here, while the game's Mutable clamps them to 255.
            if (level <= 0) levels.remove(enchantment); else levels.put(enchantment, level);
        }

        public ItemEnchantments toImmutable() {
            return new ItemEnchantments(Map.copyOf(levels));
        }
    }

    /** The level of the enchantment on the stack; 0 when absent. */
    public int getLevel(Holder<Enchantment> enchantment) { return 0; }
}
