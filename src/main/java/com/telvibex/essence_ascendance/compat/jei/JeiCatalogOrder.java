/*
 * Supplies ordering keys for the JEI ingredient list. Variants of one item, and all latent ore
 * block items as one group, sort at the index where the first of them was seen, with tier as a
 * tie-break. createdIndex records first-seen indices in an identity map. It re-copies the variant
 * item set whenever the registry revision changes. After runtimeAvailable, any repeated key marks
 * a sort as pending. refreshSort consumes that flag by reflectively calling markSortIndexesDirty
 * on the list it is given. clear resets every field to its initial state.
 */
package com.telvibex.essence_ascendance.compat.jei;

import com.telvibex.essence_ascendance.EssenceAscendance;
import com.telvibex.essence_ascendance.equipment.EquipmentTierData;
import com.telvibex.essence_ascendance.item.CreativeVariantRegistry;
import com.telvibex.essence_ascendance.ore.LatentOreBlockItem;
import com.telvibex.essence_ascendance.pylon.EssenceFocusData;
import com.telvibex.essence_ascendance.pylon.EssenceFocusItem;
import com.telvibex.essence_ascendance.pylon.EssenceFocusTier;

import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class JeiCatalogOrder {
    public static final JeiCatalogOrder INSTANCE =
            new JeiCatalogOrder(CreativeVariantRegistry::variantItems, CreativeVariantRegistry::revision);

    private final Supplier<Set<Item>> items;
    private final LongSupplier revision;
    /**
     * Keys are either an Item or the LatentOreBlockItem class object, compared by identity. The
     * first index stored for a key is never replaced until clear.
     */
    private final Map<Object, Integer> firstIndices = new IdentityHashMap<>();
    private Set<Item> variantItems = Set.of();
    /**
     * The MIN_VALUE sentinel makes the first createdIndex call copy the variant set, unless the
     * revision supplier itself returns MIN_VALUE.
     */
    private long indexedRevision = Long.MIN_VALUE;
    private boolean runtimeReady;
    private boolean sortPending;
    private Method markSortDirty;
    private boolean sortUnavailable;

    JeiCatalogOrder(Supplier<Set<Item>> items, LongSupplier revision) {
        this.items = items;
        this.revision = revision;
    }

    public static <T> Comparator<T> creativeComparator(
            Comparator<T> nativeOrder,
            Function<T, ItemStack> stack
    ) {
        // tierOrder breaks ties after the native order. A focus whose data yields the first tier
        // scores 1; one with no readable tier scores 0, the same as ordinary items.
        return nativeOrder.thenComparingInt(value -> tierOrder(stack.apply(value)));
    }

    public static int tierOrder(ItemStack stack) {
        if (EquipmentTierData.isAscendanceEquipment(stack)) {
            return EquipmentTierData.tier(stack).ordinal();
        }
        if (stack.isEmpty() || !(stack.getItem() instanceof EssenceFocusItem)) {
            return 0;
        }
        EssenceFocusTier tier = EssenceFocusData.tierFromData(stack.get(DataComponents.CUSTOM_DATA));
        return tier == null ? 0 : tier.ordinal() + 1;
    }

    public int createdIndex(ItemStack stack, int nativeIndex) {
        if (stack.isEmpty()) {
            return nativeIndex;
        }

        long currentRevision = revision.getAsLong();
        if (indexedRevision != currentRevision) {
            variantItems = Set.copyOf(items.get());
            indexedRevision = currentRevision;
        }

        boolean groupedOre = stack.getItem() instanceof LatentOreBlockItem;
        if (!groupedOre && !variantItems.contains(stack.getItem())) {
            return nativeIndex;
        }

        // All latent ore blocks share one key. If the first ore is seen at index 40 and another at
        // 95, both return 40.
        Object key = groupedOre ? LatentOreBlockItem.class : stack.getItem();
        Integer first = firstIndices.putIfAbsent(key, nativeIndex);
        // Repeats seen before the runtime is ready come from the initial build and request no
        // re-sort.
        if (runtimeReady && first != null) {
            sortPending = true;
        }
        return first == null ? nativeIndex : first;
    }

    public void runtimeAvailable() {
        runtimeReady = true;
        sortPending = false;
    }

    public boolean takePendingSort() {
        boolean pending = sortPending;
        sortPending = false;
        return pending;
    }

    public void refreshSort(Object itemStackList) {
        // Runs at most once per pending flag. After any reflective or runtime failure it stops
        // trying until clear. The method is looked up from the first list's class and reused for
        // later calls.
        if (!takePendingSort() || sortUnavailable) {
            return;
        }
        try {
            if (markSortDirty == null) {
                markSortDirty = itemStackList.getClass().getDeclaredMethod("markSortIndexesDirty");
                markSortDirty.setAccessible(true);
            }
            markSortDirty.invoke(itemStackList);
        } catch (ReflectiveOperationException | RuntimeException failure) {
            sortUnavailable = true;
            EssenceAscendance.LOGGER.warn(
                    "JEI catalog sort refresh is unavailable; keeping JEI's native ordering for late variants.",
                    failure
            );
        }
    }

    public void clear() {
        firstIndices.clear();
        variantItems = Set.of();
        indexedRevision = Long.MIN_VALUE;
        runtimeReady = false;
        sortPending = false;
        markSortDirty = null;
        sortUnavailable = false;
    }

    public interface IngredientAccess {
        ItemStack essenceAscendance$catalogStack();
    }
}
