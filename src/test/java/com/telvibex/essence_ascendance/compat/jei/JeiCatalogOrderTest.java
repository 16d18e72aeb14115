/*
 * Checks how JEI ordering follows creative tab order. While the JEI runtime is unavailable,
 * createdIndex records the index JEI gave each stack. Once the runtime is up, the comparator
 * groups all variants of an item at one creative index and orders them by tier. A variant that
 * appears later joins its item's index and marks a pending re-sort, which refreshSort passes to
 * JEI's list. Going unavailable again clears the recorded indexes and the pending flag.
 */
package com.telvibex.essence_ascendance.compat.jei;

import static org.junit.jupiter.api.Assertions.*;

import com.telvibex.essence_ascendance.EssenceAscendance;
import com.telvibex.essence_ascendance.equipment.EquipmentTier;
import com.telvibex.essence_ascendance.equipment.EquipmentTierData;
import com.telvibex.essence_ascendance.item.AscendanceEquipmentContent;
import com.telvibex.essence_ascendance.item.CreativeVariantRegistry;
import com.telvibex.essence_ascendance.pylon.EssencePylonContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class JeiCatalogOrderTest {
	/**
	 * Counts calls to markSortIndexesDirty; the test expects one refreshSort to cause exactly one
	 * call.
	 */
	static class ItemStackList {
		int resorts;

		private void markSortIndexesDirty() {
			resorts++;
		}
	}

	@Test
	void runtimeGroupsVariantsAtTheirCreativeIndexInTierOrderUntilCleared() {
		EssenceAscendance.init();
		JeiCatalogOrder order = JeiCatalogOrder.INSTANCE;
		EssenceAscendanceJeiPlugin plugin = new EssenceAscendanceJeiPlugin();
		// Called first so the shared INSTANCE starts from a cleared state.
		plugin.onRuntimeUnavailable();
		List<ItemStack> listed = new ArrayList<>();
		for (var tab : CreativeVariantRegistry.tabs()) {
			CreativeVariantRegistry.append(tab, listed::add);
		}
		// JEI indexes the stacks in its own order; reversed, no stack's index matches the tabs'.
		Collections.reverse(listed);
		Map<ItemStack, Integer> created = new IdentityHashMap<>();
		for (int i = 0; i < listed.size(); i++) {
			// Records, for each stack by identity, the index returned for the position JEI gave
			// it.
			created.put(listed.get(i), order.createdIndex(listed.get(i), i));
		}
		plugin.onRuntimeAvailable(new IJeiRuntime() {});
		// Bringing the runtime up must not itself leave a sort pending.
		assertFalse(order.takePendingSort());
		List<ItemStack> sorted = listed.stream()
				.sorted(JeiCatalogOrder.creativeComparator(Comparator.comparingInt(created::get), stack -> stack)).toList();
		var sword = AscendanceEquipmentContent.SWORD.get();
		// Finds the first sword variant. The following EquipmentTier.values().length stacks must
		// be the sword's tiers in enum order.
		int first = sorted.indexOf(sorted.stream().filter(stack -> stack.is(sword)).findFirst().orElseThrow());
		assertEquals(List.of(EquipmentTier.values()),
				sorted.subList(first, first + EquipmentTier.values().length).stream().map(EquipmentTierData::tier).toList());
		List<Integer> focusOrder = sorted.stream().filter(stack -> stack.is(EssencePylonContent.ESSENCE_FOCUS.get()))
				.map(JeiCatalogOrder::tierOrder).toList();
		// Focus variants must sort by tierOrder 1 through 5.
		assertEquals(List.of(1, 2, 3, 4, 5), focusOrder);

		// A variant arriving after the runtime is up joins its item's index and asks JEI to re-sort.
		ItemStack late = new ItemStack(sword);
		// The late sword gets its group's recorded index, not the 1000 it was offered.
		assertEquals(created.get(sorted.get(first)), order.createdIndex(late, 1000));
		ItemStackList jeiList = new ItemStackList();
		order.refreshSort(jeiList);
		assertEquals(1, jeiList.resorts);
		plugin.onRuntimeUnavailable();
		// After the runtime goes away, createdIndex just returns the index it is given.
		assertEquals(1000, order.createdIndex(late, 1000));
		assertFalse(order.takePendingSort());
	}
}
