package com.telvibex.essence_ascendance.pylon;

import com.telvibex.essence_ascendance.machine.BoundMachine;
import com.telvibex.essence_ascendance.machine.MachineAction;
import com.telvibex.essence_ascendance.machine.MachineBinding;
import com.telvibex.essence_ascendance.machine.MachineLink;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** Block entity of the essence pylon: a bound machine linked to a crucible it strengthens. */
public class EssencePylonBlockEntity extends BlockEntity implements BoundMachine {
    static final double LINK_RANGE = 16.0;
    private final MachineBinding binding = new MachineBinding();
    private final MachineLink link = new MachineLink();

    public EssencePylonBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public MachineBinding machineBinding() {
        return binding;
    }

    @Override
    public void bindingChanged() {
        setChanged();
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
        setChanged();
        return true;
    }
}
