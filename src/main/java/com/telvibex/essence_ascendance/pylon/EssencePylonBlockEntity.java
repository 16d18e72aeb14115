package com.telvibex.essence_ascendance.pylon;

import com.telvibex.essence_ascendance.crucible.EssenceCrucibleBlockEntity;
import com.telvibex.essence_ascendance.data.EssenceSavedData;
import com.telvibex.essence_ascendance.machine.BoundMachine;
import com.telvibex.essence_ascendance.machine.MachineAction;
import com.telvibex.essence_ascendance.machine.MachineBinding;
import com.telvibex.essence_ascendance.machine.MachineLink;
import com.telvibex.essence_ascendance.machine.MachineProtection;
import com.telvibex.essence_ascendance.network.EssencePylonNetworkService;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Block entity of the essence pylon: bound to its placer's pool and linked to one crucible of that
 * pool within range, whose structure it then raises.
 */
public class EssencePylonBlockEntity extends BlockEntity implements MenuProvider, BoundMachine {
    public static final double LINK_RANGE = 8.0D;
    private final MachineBinding binding = new MachineBinding();
    private final MachineLink link = new MachineLink();

    public EssencePylonBlockEntity(BlockPos pos, BlockState state) {
        super(EssencePylonContent.ESSENCE_PYLON_BLOCK_ENTITY.get(), pos, state);
    }

    public MachineBinding machineBinding() {
        return binding;
    }

    public void bindingChanged() {
        setChanged();
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        binding.save(output);
        link.save(output);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        binding.load(input);
        link.load(input);
    }

    /** Removed from the level, the machine drops itself with its saved data. */
    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        ItemStack pickup = MachineProtection.takePickup(this);
        if (!pickup.isEmpty()) Block.popResource(getLevel(), pos, pickup);
    }

    /** Binds the pylon to the placer's pool, then links it to the nearest crucible of that pool. */
    void placed(ServerPlayer placer) {
        binding.place(EssenceSavedData.get(placer.level().getServer()), placer.getUUID());
        bindingChanged();
        refreshLink();
        activated(placer);
    }

    /** A pylon the player links to a crucible is activated: the crucible's infrastructure is published. */
    private void activated(ServerPlayer player) {
        if (linkState() == MachineLink.State.VALID
                && getLevel().getBlockEntity(linkedSource().pos()) instanceof EssenceCrucibleBlockEntity crucible)
            crucible.infrastructure(player, true);
    }

    /** Refreshes the binding and the link (an automatic link searches again); returns whether the link target changed. */
    public boolean refreshLink() {
        if (!(getLevel() instanceof ServerLevel level)) return false;
        if (binding.refresh(EssenceSavedData.get(level.getServer()))) bindingChanged();
        boolean changed = link.refresh(level, getBlockPos(), LINK_RANGE, binding);
        if (changed) setChanged();
        return changed;
    }

    public boolean setLink(ServerPlayer player, MachineLink.Mode mode, MachineLink.Source source) {
        if (!(getLevel() instanceof ServerLevel level)
                || !binding.allows(EssenceSavedData.get(level.getServer()), player.getUUID(), MachineAction.LINK)
                || !link.configure(level, getBlockPos(), LINK_RANGE, binding, mode, source)) return false;
        setChanged();
        refreshLink();
        activated(player);
        return true;
    }

    public MachineLink.Mode linkMode() {
        return link.mode();
    }

    /** The link's state, after an automatic link has looked for a crucible again. */
    public MachineLink.State linkState() {
        refreshLink();
        return getLevel() instanceof ServerLevel level
                ? link.state(level, getBlockPos(), LINK_RANGE, binding) : MachineLink.State.UNAVAILABLE;
    }

    public MachineLink.Source linkedSource() {
        return link.target();
    }

    /** Opens the pylon menu for a player of the pylon's pool. */
    boolean open(ServerPlayer player) {
        if (!binding.allows(EssenceSavedData.get(player.level().getServer()), player.getUUID(), MachineAction.USE)) return false;
        player.openMenu(this);
        EssencePylonNetworkService.forceSync(player);
        return true;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.essence_ascendance.essence_pylon");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new EssencePylonMenu(containerId, inventory, this);
    }
}
