package com.telvibex.essence_ascendance.infuser;

import com.telvibex.essence_ascendance.machine.BoundMachine;
import com.telvibex.essence_ascendance.machine.MachineAction;
import com.telvibex.essence_ascendance.machine.MachineBinding;
import com.telvibex.essence_ascendance.machine.MachineLink;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Block entity of the essence infuser: holds the workpiece being infused.
 */
public class EssenceInfuserBlockEntity extends BlockEntity implements BoundMachine {
    public static final int SLOTS = 1;
    private final ItemStack[] items = {ItemStack.EMPTY};

    public EssenceInfuserBlockEntity(BlockPos pos, BlockState state) {
        super(EssenceInfuserContent.ESSENCE_INFUSER_BLOCK_ENTITY.get(), pos, state);
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
        setChanged();
    }

    static final double LINK_RANGE = 16.0;
    private final MachineBinding binding = new MachineBinding();
    private final MachineLink link = new MachineLink();
    private boolean processing;
    /** Rises whenever the link or processing changes, ending the channel registered before. */
    private long channelRevision;

    @Override
    public MachineBinding machineBinding() {
        return binding;
    }

    @Override
    public void bindingChanged() {
        setChanged();
    }

    public long channelRevision() {
        return channelRevision;
    }

    public MachineLink.Mode linkMode() {
        return link.mode();
    }

    public MachineLink.Source linkedSource() {
        return link.target();
    }

    public MachineLink.State linkState() {
        return getLevel() instanceof ServerLevel level ? link.state(level, getBlockPos(), LINK_RANGE, binding)
                : MachineLink.State.UNAVAILABLE;
    }

    public boolean setLink(ServerPlayer player, MachineLink.Mode mode, MachineLink.Source source) {
        if (!authorize(player, MachineAction.LINK)
                || !link.configure(player.level(), getBlockPos(), LINK_RANGE, binding, mode, source)) return false;
        channelRevision++;
        setChanged();
        return true;
    }

    public boolean canPlayerConfigure(ServerPlayer player) {
        return authorize(player, MachineAction.CONFIGURE);
    }

    public boolean processingEnabled() {
        return processing;
    }

    public void setProcessingEnabled(ServerPlayer player, boolean enabled) {
        if (!canPlayerConfigure(player) || processing == enabled) return;
        processing = enabled;
        channelRevision++;
        setChanged();
    }

    /** Essence the running job still needs; no job runs without a workpiece. */
    public long channelDemand() {
        return 0L;
    }

    public long infusionThroughputPerSecond() {
        return 0L;
    }

    /** Takes what the job needs of a grant; returns the amount taken. */
    public long deliverChannelGrant(long grant) {
        return Math.min(grant, channelDemand());
    }

    /** 0: idle. */
    public int statusCode() {
        return 0;
    }

    /** Hands the workpiece in a slot back to a player who may use the machine's inventory. */
    public boolean recoverWorkpiece(ServerPlayer player, int slot) {
        if (slot < 0 || slot >= SLOTS || items[slot].isEmpty() || !authorize(player, MachineAction.INVENTORY)) return false;
        player.getInventory().add(items[slot]);
        setItem(slot, ItemStack.EMPTY);
        return true;
    }

    public void releasePickupContents() {
        java.util.Arrays.fill(items, ItemStack.EMPTY);
    }
}
