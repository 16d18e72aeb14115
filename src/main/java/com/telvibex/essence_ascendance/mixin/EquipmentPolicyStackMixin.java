/*
 * Gives each item stack a revision counter and a weak link to the server player holding it, and
 * reports equipment-relevant changes to TwoHandedEquipmentService. Component writes and patches
 * compare TwoHandedEquipmentPolicy.semanticKey before and after, inside a begin/end pair for the
 * holder. Count changes report only a flip between empty and non-empty. The link is set through
 * watchHand and dropped lazily once the stack is in neither hand.
 */
package com.telvibex.essence_ascendance.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.telvibex.essence_ascendance.equipment.EquipmentPolicyStack;
import com.telvibex.essence_ascendance.equipment.TwoHandedEquipmentPolicy;
import com.telvibex.essence_ascendance.equipment.TwoHandedEquipmentService;

import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(ItemStack.class)
abstract class EquipmentPolicyStackMixin implements EquipmentPolicyStack {
	/**
	 * Bumped on every wrapped mutation while no holder is linked, only on a key change while one
	 * is, and on each emptiness flip.
	 */
	@Unique private long essenceAscendance$policyRevision;
	/**
	 * Weak, so a stack never keeps its holder reachable.
	 */
	@Unique private WeakReference<ServerPlayer> essenceAscendance$handOwner;

	@Override
	public long essenceAscendance$equipmentRevision() {
		return essenceAscendance$policyRevision;
	}

	@Override
	public void essenceAscendance$watchHand(ServerPlayer player) {
		essenceAscendance$handOwner = new WeakReference<>(player);
	}

	// Forgets the owner once this stack is no longer held in either hand.
	@Unique
	private ServerPlayer essenceAscendance$owner() {
		// A missing or cleared link yields null. The hand check uses identity, so an equal copy in
		// hand does not keep the link.
		ServerPlayer player = essenceAscendance$handOwner == null ? null : essenceAscendance$handOwner.get();
		if (player == null
				|| player.getMainHandItem() == (ItemStack) (Object) this
				|| player.getOffhandItem() == (ItemStack) (Object) this) return player;
		essenceAscendance$handOwner = null;
		return null;
	}

	@Unique
	private void essenceAscendance$changed(boolean becameEmpty) {
		// The revision rises before the holder is looked up, so it moves even when nobody is
		// notified.
		essenceAscendance$policyRevision++;
		ServerPlayer player = essenceAscendance$owner();
		if (player != null) {
			TwoHandedEquipmentService.stackChanged(player, (ItemStack) (Object) this, becameEmpty);
		}
	}

	@Unique
	private <T> T essenceAscendance$components(Supplier<T> mutation) {
		// With no holder, the mutation runs unframed and the revision is bumped in finally, even
		// if the mutation throws.
		ServerPlayer player = essenceAscendance$owner();
		if (player == null) {
			try {
				return mutation.get();
			} finally {
				essenceAscendance$policyRevision++;
			}
		}
		Object before = TwoHandedEquipmentPolicy.semanticKey((ItemStack) (Object) this);
		TwoHandedEquipmentService.begin(player);
		try {
			return mutation.get();
		} finally {
			// The nested finally runs end even when semanticKey or stackChanged throws; the change
			// is reported as not emptying, since only setCount reports emptiness.
			try {
				if (!Objects.equals(before,
						TwoHandedEquipmentPolicy.semanticKey((ItemStack) (Object) this))) {
					essenceAscendance$changed(false);
				}
			} finally {
				TwoHandedEquipmentService.end(player);
			}
		}
	}

	@WrapMethod(method = "set(Lnet/minecraft/core/component/DataComponentType;Ljava/lang/Object;)Ljava/lang/Object;")
	private <T> T essenceAscendance$component(DataComponentType<? super T> type, T value,
			Operation<T> original) {
		// Types the policy ignores skip the key comparison and leave the revision untouched.
		if (!TwoHandedEquipmentPolicy.relevant(type)) return original.call(type, value);
		return essenceAscendance$components(() -> original.call(type, value));
	}

	@WrapMethod(method = "remove")
	private <T> T essenceAscendance$remove(DataComponentType<? extends T> type, Operation<T> original) {
		if (!TwoHandedEquipmentPolicy.relevant(type)) return original.call(type);
		return essenceAscendance$components(() -> original.call(type));
	}

	/**
	 * Patches are not filtered by type, so they always go through the key comparison.
	 */
	@WrapMethod(method = {
		"applyComponents(Lnet/minecraft/core/component/DataComponentPatch;)V",
		"applyComponentsAndValidate"
	})
	private void essenceAscendance$patch(DataComponentPatch patch, Operation<Void> original) {
		essenceAscendance$components(() -> {
			original.call(patch);
			return null;
		});
	}

	@WrapMethod(method = "applyComponents(Lnet/minecraft/core/component/DataComponentMap;)V")
	private void essenceAscendance$map(DataComponentMap map, Operation<Void> original) {
		essenceAscendance$components(() -> {
			original.call(map);
			return null;
		});
	}

	/**
	 * Not framed by begin/end, and only a flip of isEmpty is reported: 3 to 2 reports nothing, 1
	 * to 0 reports changed(true), and 0 to 4 on a real item reports changed(false).
	 */
	@WrapMethod(method = "setCount")
	private void essenceAscendance$count(int count, Operation<Void> original) {
		boolean empty = ((ItemStack) (Object) this).isEmpty();
		original.call(count);
		boolean after = ((ItemStack) (Object) this).isEmpty();
		if (empty != after) essenceAscendance$changed(after);
	}
}
