/*
 * Shared server-side access rules for machine block entities that carry a MachineBinding to a
 * pool. Implementors must be BlockEntity subclasses, because several defaults cast this to one.
 * They must also react to bindingChanged, which is called after each binding refresh that reports
 * a change and after each recovery. accessState and authorize gate player use,
 * canAcceptAutomatedStack gates automation input, and canRecover and recover let a gamemaster
 * rebind a machine that is unbound or whose pool is dissolved.
 */
package com.telvibex.essence_ascendance.machine;

import com.telvibex.essence_ascendance.data.EssenceSavedData;
import com.telvibex.essence_ascendance.equipment.SoulboundEquipmentData;
import com.telvibex.essence_ascendance.network.ServerMenuAccess;
import com.telvibex.essence_ascendance.team.MembershipSnapshot;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface BoundMachine {
    enum AccessState { UNBOUND, AUTHORIZATION_UNRESOLVED, ACCESS_DENIED, AVAILABLE }

    MachineBinding machineBinding();
    void bindingChanged();

    default AccessState accessState(ServerPlayer viewer) {
        EssenceSavedData saved = EssenceSavedData.get(viewer.level().getServer());
        // refresh reports whether the binding changed against the saved data, and the hook fires
        // only then.
        if (machineBinding().refresh(saved)) bindingChanged();
        if (machineBinding().pool() == null) return AccessState.UNBOUND;
        MembershipSnapshot own = saved.resolvePool(viewer.getUUID()).snapshot().orElse(null);
        // A viewer without a resolved membership is reported as unresolved rather than denied.
        // authorize refreshes the binding again before it checks USE.
        if (own == null) return AccessState.AUTHORIZATION_UNRESOLVED;
        return authorize(viewer, MachineAction.USE) ? AccessState.AVAILABLE : AccessState.ACCESS_DENIED;
    }

    default boolean canRecover(ServerPlayer administrator) {
        BlockEntity self =
                (BlockEntity) this;
        // Recovery needs the server thread, gamemaster permission, the exact player instance held
        // in the online player list, and reach to this block. The administrator must then have a
        // resolved membership, and the machine must be unbound or bound to a dissolved pool.
        if (!administrator.level().getServer().isSameThread()
                || !administrator.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)
                || administrator.level().getServer().getPlayerList().getPlayer(administrator.getUUID()) != administrator
                || !ServerMenuAccess.canReach(administrator, self)) return false;
        EssenceSavedData saved = EssenceSavedData.get(administrator.level().getServer());
        return saved.resolvePool(administrator.getUUID()).snapshot().isPresent()
                && (machineBinding().pool() == null
                || saved.reservoirs().isDissolved(machineBinding().pool()));
    }

    default boolean automationExposed(boolean insert) {
        BlockEntity self =
                (BlockEntity) this;
        return self.getLevel() instanceof ServerLevel level && level.getServer().isSameThread()
                && ServerMenuAccess.isLoaded(self);
    }

    default boolean canAcceptAutomatedStack(ItemStack stack) {
        if (!automationExposed(true) || stack == null || stack.isEmpty()) return false;
        SoulboundEquipmentData.Binding owner = SoulboundEquipmentData.read(stack).orElse(null);
        // Stacks without a soulbound owner are accepted whenever automation is exposed. An owned
        // stack passes only if its owner resolves to the same pool as the machine and appears in
        // the machine's member list.
        if (owner == null) return true;
        ServerLevel level = (ServerLevel) ((BlockEntity) this).getLevel();
        EssenceSavedData saved = EssenceSavedData.get(level.getServer());
        var ownerMembership = saved.resolvePool(owner.ownerId()).snapshot().orElse(null);
        var machineMembership = machineBinding().resolve(saved);
        return ownerMembership != null && machineMembership != null
                && ownerMembership.pool().equals(machineMembership.pool())
                && machineMembership.members().contains(owner.ownerId());
    }

    default boolean authorize(Player player, MachineAction action) {
        BlockEntity self =
                (BlockEntity) this;
        if (player == null || player.level() != self.getLevel()) return false;
        // Off a ServerLevel, the answer is just whether the player's level is client-side.
        if (!(self.getLevel() instanceof ServerLevel level)) return player.level().isClientSide();
        // Rejects stale references: the block entity must not be removed, must sit in a loaded
        // chunk, and must still be the one registered at its position.
        if (!level.getServer().isSameThread() || self.isRemoved()
                || !level.hasChunkAt(self.getBlockPos())
                || level.getBlockEntity(self.getBlockPos()) != self) return false;
        EssenceSavedData saved = EssenceSavedData.get(level.getServer());
        if (machineBinding().refresh(saved)) bindingChanged();
        return machineBinding().allows(saved, player.getUUID(), action);
    }

    /** Administrator recovery rebinds the machine to the recipient once the recovery checks pass. */
    default boolean recover(ServerPlayer administrator, UUID recipient) {
        BlockEntity self =
                (BlockEntity) this;
        if (!canRecover(administrator)) return false;
        EssenceSavedData saved = EssenceSavedData.get(administrator.level().getServer());
        MachineBinding binding = machineBinding();
        binding.recover(saved, Objects.requireNonNull(recipient));
        bindingChanged();
        return true;
    }
}
