/*
 * Intercepts the server's handlers for player input packets so that held-weapon actions and the
 * two-handed equipment rules can veto, replace or frame vanilla handling. On the server thread,
 * each wrapper asks WeaponActionRuntime whether a weapon action owns world input, and asks
 * TwoHandedEquipmentService whether the off hand may act. A dropped block packet is still
 * acknowledged by sequence, and the block is resent so the client corrects its prediction.
 * Handlers that can change held items run between TwoHandedEquipmentService.begin and end.
 */
package com.telvibex.essence_ascendance.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.telvibex.essence_ascendance.equipment.TwoHandedEquipmentService;
import com.telvibex.essence_ascendance.equipment.WeaponActionRuntime;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ServerboundAttackPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.network.protocol.game.ServerboundInteractPacket;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.game.ServerboundPickItemFromBlockPacket;
import net.minecraft.network.protocol.game.ServerboundPickItemFromEntityPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket;
import net.minecraft.network.protocol.game.ServerboundSetCreativeModeSlotPacket;
import net.minecraft.network.protocol.game.ServerboundSwingPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(ServerGamePacketListenerImpl.class)
abstract class EquipmentPolicyConnectionMixin {
	@Shadow public ServerPlayer player;

	@WrapMethod(method = "handleMovePlayer")
	private void essenceAscendance$observeAim(ServerboundMovePlayerPacket packet, Operation<Void> original) {
		// The move is applied first, so observeAim reads the player's state after this packet.
		original.call(packet);
		if (player.level().getServer().isSameThread()) WeaponActionRuntime.observeAim(player);
	}

	@WrapMethod(method = "handleAnimate")
	private void essenceAscendance$swing(ServerboundSwingPacket packet, Operation<Void> original) {
		// Off the server thread the vanilla handler runs unchanged; every wrapper uses this guard
		// so its checks read player state only on the server thread.
		if (!player.level().getServer().isSameThread()) {
			original.call(packet);
			return;
		}
		// Each early return drops the swing without any reply: while a weapon action owns input,
		// for a disallowed off-hand swing, or when validateAttack rejects it.
		if (WeaponActionRuntime.consumesWorldInput(player)) return;
		if (packet.getHand() == InteractionHand.OFF_HAND
				&& !TwoHandedEquipmentService.permitsOffhandUse(player)) return;
		if (!TwoHandedEquipmentService.validateAttack(player)) return;
		original.call(packet);
	}

	@WrapMethod(method = "handleSetCarriedItem")
	private void essenceAscendance$handleSetCarriedItem(ServerboundSetCarriedItemPacket packet, Operation<Void> original) {
		if (!player.level().getServer().isSameThread()) {
			original.call(packet);
			return;
		}
		// end sits in finally so the pair stays balanced even when the vanilla handler throws.
		TwoHandedEquipmentService.begin(player);
		try {
			original.call(packet);
		} finally {
			TwoHandedEquipmentService.end(player);
		}
	}

	/**
	 * Picking can move stacks into the hotbar and change the selection, so it is framed the same
	 * way.
	 */
	@WrapMethod(method = "handlePickItemFromBlock")
	private void essenceAscendance$pickBlock(ServerboundPickItemFromBlockPacket packet, Operation<Void> original) {
		if (!player.level().getServer().isSameThread()) {
			original.call(packet);
			return;
		}
		TwoHandedEquipmentService.begin(player);
		try {
			original.call(packet);
		} finally {
			TwoHandedEquipmentService.end(player);
		}
	}

	@WrapMethod(method = "handlePickItemFromEntity")
	private void essenceAscendance$pickEntity(ServerboundPickItemFromEntityPacket packet, Operation<Void> original) {
		if (!player.level().getServer().isSameThread()) {
			original.call(packet);
			return;
		}
		TwoHandedEquipmentService.begin(player);
		try {
			original.call(packet);
		} finally {
			TwoHandedEquipmentService.end(player);
		}
	}

	@WrapMethod(method = "handleContainerClick")
	private void essenceAscendance$handleContainerClick(ServerboundContainerClickPacket packet,
			Operation<Void> original) {
		if (!player.level().getServer().isSameThread()) {
			original.call(packet);
			return;
		}
		// The menu's clicked call nests a second begin/end pair, from the menu mixin, inside this
		// one.
		TwoHandedEquipmentService.begin(player);
		try {
			original.call(packet);
		} finally {
			TwoHandedEquipmentService.end(player);
		}
	}

	@WrapMethod(method = "handleSetCreativeModeSlot")
	private void essenceAscendance$handleSetCreativeModeSlot(ServerboundSetCreativeModeSlotPacket packet,
			Operation<Void> original) {
		if (!player.level().getServer().isSameThread()) {
			original.call(packet);
			return;
		}
		TwoHandedEquipmentService.begin(player);
		try {
			original.call(packet);
		} finally {
			TwoHandedEquipmentService.end(player);
		}
	}

	@WrapMethod(method = "handlePlayerAction")
	private void essenceAscendance$action(ServerboundPlayerActionPacket packet, Operation<Void> original) {
		if (!player.level().getServer().isSameThread()) {
			original.call(packet);
			return;
		}
		// Only the three block-breaking actions can be swallowed; drops, hand swaps and item
		// release always reach the framed vanilla call.
		ServerboundPlayerActionPacket.Action action = packet.getAction();
		if ((action == ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK
				|| action == ServerboundPlayerActionPacket.Action.STOP_DESTROY_BLOCK
				|| action == ServerboundPlayerActionPacket.Action.ABORT_DESTROY_BLOCK)
				&& WeaponActionRuntime.consumesWorldInput(player)) {
			// Only START triggers an attempt, so a press followed by STOP or ABORT yields a single
			// attempt.
			if (action == ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK) {
				WeaponActionRuntime.attempt(player, false);
			}
			// The block is left untouched, so resend its state to the client.
			player.connection.ackBlockChangesUpTo(packet.getSequence());
			BlockPos pos = packet.getPos();
			// The resend is limited to interaction range plus a 1.0 margin and to loaded chunks,
			// so no block outside those limits is read.
			if (player.isWithinBlockInteractionRange(pos, 1.0) && player.level().hasChunkAt(pos)) {
				player.connection.send(new ClientboundBlockUpdatePacket(player.level(), pos));
			}
			return;
		}
		TwoHandedEquipmentService.begin(player);
		try {
			original.call(packet);
		} finally {
			TwoHandedEquipmentService.end(player);
		}
	}

	@WrapMethod(method = "handleUseItem")
	private void essenceAscendance$use(ServerboundUseItemPacket packet, Operation<Void> original) {
		if (!player.level().getServer().isSameThread()) {
			original.call(packet);
			return;
		}
		// Read once so that the pass-through test and the attempt below agree.
		boolean action = WeaponActionRuntime.consumesWorldInput(player);
		// Traced: action false with the main hand runs vanilla; action false with a denied off
		// hand only acks; action true with the off hand only acks; action true with the main hand
		// acks and then attempts.
		if (!action && (packet.getHand() != InteractionHand.OFF_HAND
				|| TwoHandedEquipmentService.permitsOffhandUse(player))) {
			original.call(packet);
			return;
		}
		player.connection.ackBlockChangesUpTo(packet.getSequence());
		// Use passes true; the attack and block-start paths pass false.
		if (action && packet.getHand() == InteractionHand.MAIN_HAND) {
			WeaponActionRuntime.attempt(player, true);
		}
	}

	@WrapMethod(method = "handleUseItemOn")
	private void essenceAscendance$useOn(ServerboundUseItemOnPacket packet, Operation<Void> original) {
		if (!player.level().getServer().isSameThread()) {
			original.call(packet);
			return;
		}
		// Only the off-hand rule applies here; consumesWorldInput is not checked.
		if (packet.getHand() == InteractionHand.OFF_HAND
				&& !TwoHandedEquipmentService.permitsOffhandUse(player)) {
			// A denied off-hand block use is acked, and the hit block is resent under the same
			// limits as block breaking.
			player.connection.ackBlockChangesUpTo(packet.getSequence());
			BlockPos pos = packet.getHitResult().getBlockPos();
			if (player.isWithinBlockInteractionRange(pos, 1.0) && player.level().hasChunkAt(pos)) {
				player.connection.send(new ClientboundBlockUpdatePacket(player.level(), pos));
			}
			return;
		}
		original.call(packet);
	}

	@WrapMethod(method = "handleInteract")
	private void essenceAscendance$interact(ServerboundInteractPacket packet, Operation<Void> original) {
		if (!player.level().getServer().isSameThread()) {
			original.call(packet);
			return;
		}
		// A denied off-hand entity interaction is dropped silently; this packet has no block
		// sequence to ack.
		if (packet.hand() != InteractionHand.OFF_HAND
				|| TwoHandedEquipmentService.permitsOffhandUse(player)) original.call(packet);
	}

	@WrapMethod(method = "handleAttack")
	private void essenceAscendance$attack(ServerboundAttackPacket packet, Operation<Void> original) {
		if (!player.level().getServer().isSameThread()) {
			original.call(packet);
			return;
		}
		// The entity attack is replaced by an attempt, and vanilla's attack never runs.
		if (WeaponActionRuntime.consumesWorldInput(player)) {
			WeaponActionRuntime.attempt(player, false);
			return;
		}
		original.call(packet);
	}
}
