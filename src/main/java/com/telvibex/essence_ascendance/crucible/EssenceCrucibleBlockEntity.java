package com.telvibex.essence_ascendance.crucible;

import com.telvibex.essence_ascendance.audio.AudioSourceBridge;
import com.telvibex.essence_ascendance.data.EssenceSavedData;
import com.telvibex.essence_ascendance.data.ReservoirService;
import com.telvibex.essence_ascendance.essence.EssenceDefinition;
import com.telvibex.essence_ascendance.gameplay.DissolutionOutcome;
import com.telvibex.essence_ascendance.gameplay.DissolutionOutcomes;
import com.telvibex.essence_ascendance.gameplay.MachineOutcome;
import com.telvibex.essence_ascendance.gameplay.MachineOutcomes;
import com.telvibex.essence_ascendance.machine.BoundMachine;
import com.telvibex.essence_ascendance.machine.LoadedMachineDiscovery;
import com.telvibex.essence_ascendance.machine.MachineAction;
import com.telvibex.essence_ascendance.machine.MachineBinding;
import com.telvibex.essence_ascendance.machine.MachineProtection;
import com.telvibex.essence_ascendance.machine.MachineCapacity;
import com.telvibex.essence_ascendance.machine.MachineInstanceIdentity;
import com.telvibex.essence_ascendance.mapping.ItemEssenceMappingRegistry;
import com.telvibex.essence_ascendance.pylon.EssencePylonBlockEntity;
import com.telvibex.essence_ascendance.team.MembershipSnapshot;
import com.telvibex.essence_ascendance.visual.MachineVisualState;

import java.math.BigInteger;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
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
 * Block entity of the essence crucible: items fed to it are dissolved into essence credited to its
 * pool's reservoir, which it channels to players and linked infusers.
 */
public class EssenceCrucibleBlockEntity extends BlockEntity implements BoundMachine, MenuProvider, Container {
    public static final int SLOTS = 1;
    /** Transfer rate and per-member capacity of a bare crucible; each linked pylon adds as much again. */
    static final long BASE_RATE_PER_SECOND = 20L, BASE_CAPACITY = 1_000L;
    static final double PYLON_RANGE = 16.0;
    private final ItemStack[] items = {ItemStack.EMPTY};
    private final MachineBinding binding = new MachineBinding();
    private final MachineInstanceIdentity identity = new MachineInstanceIdentity();

    public record StructureStats(int pylons, long transferRatePerSecond, long capacity) {}

    public EssenceCrucibleBlockEntity(BlockPos pos, BlockState state) {
        super(EssenceCrucibleContent.ESSENCE_CRUCIBLE_BLOCK_ENTITY.get(), pos, state);
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    /** A stack set on the server is dissolved at once when the machine may take it. */
    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
        setChanged();
        if (!stack.isEmpty() && canAcceptAutomatedStack(stack)) {
            EssenceSavedData saved = EssenceSavedData.get(getLevel().getServer());
            UUID actor = binding.automationRecipientValid(saved) ? binding.automationRecipient() : binding.fundingActor(saved);
            if (actor != null) dissolve(actor, slot);
        }
    }

    @Override
    public int getContainerSize() {
        return SLOTS;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = items[slot];
        items[slot] = ItemStack.EMPTY;
        return stack;
    }

    @Override
    public MachineBinding machineBinding() {
        return binding;
    }

    @Override
    public void bindingChanged() {
        setChanged();
        EssenceCrucibleChannelService.stopPlayers(this);
    }

    /** Binds the crucible to the placer's pool. */
    public void placed(ServerPlayer placer) {
        binding.place(EssenceSavedData.get(placer.level().getServer()), placer.getUUID());
        identity.placed(this);
        bindingChanged();
        EssenceCrucibleChannelService.sourceLoaded(this);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        binding.save(output);
        identity.save(output);
        if (!items[0].isEmpty()) output.store("item", ItemStack.CODEC, items[0]);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        binding.load(input);
        identity.load(input, this);
        items[0] = input.read("item", ItemStack.CODEC).orElse(ItemStack.EMPTY);

        // A client copy that took a new snapshot tells the audio sources it changed.
        AudioSourceBridge.changed(this);
    }

    /** Removed from the level, the machine drops itself with its saved data and its channels end. */
    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        ItemStack pickup = MachineProtection.takePickup(this);
        if (!pickup.isEmpty()) Block.popResource(getLevel(), pos, pickup);
        EssenceCrucibleChannelService.removeSource(this);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.essence_ascendance.essence_crucible");
    }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        return new EssenceCrucibleMenu(id, inventory, this);
    }

    /** Dissolves the player's stack when they may put items in; what cannot be credited stays with them. */
    public boolean insert(ServerPlayer player, ItemStack stack) {
        if (stack.isEmpty() || !authorize(player, MachineAction.INVENTORY) || !items[0].isEmpty()) return false;
        items[0] = stack.copy();
        if (!dissolve(player.getUUID(), 0)) {
            items[0] = ItemStack.EMPTY;
            return false;
        }
        stack.setCount(0);
        return true;
    }

    /**
     * Credits the slot's yield to the pool and empties the slot in the same
     * transaction; refused when nothing is yielded or the pool would pass this crucible's fill limit.
     */
    private boolean dissolve(UUID actor, int slot) {
        ItemStack stack = items[slot];
        Map<Identifier, BigInteger> units = new LinkedHashMap<>();
        int mask = 0;
        for (Map.Entry<EssenceDefinition, Long> entry : ItemEssenceMappingRegistry.resolveDissolution(stack).entrySet()) {
            if (entry.getValue() <= 0L) continue;
            units.put(entry.getKey().id(), BigInteger.valueOf(entry.getValue()).multiply(BigInteger.valueOf(stack.getCount())));
            mask |= 1 << EssenceCrucibleEssences.ORDERED.indexOf(entry.getKey());
        }
        BigInteger credited = units.values().stream().reduce(BigInteger.ZERO, BigInteger::add);
        ServerLevel level = (ServerLevel) getLevel();
        EssenceSavedData saved = EssenceSavedData.get(level.getServer());
        // The pool is credited through a member who may spend from it; the actor is reported as operator.
        UUID funder = binding.fundingActor(saved);
        if (credited.signum() <= 0 || funder == null
                || !MachineCapacity.accepts(storedUnitsTotal(), credited, localFillLimit())) return false;
        boolean committed = saved.reservoirs().credit(funder, units, new ReservoirService.Mutation() {
            @Override
            public boolean apply() {
                items[slot] = ItemStack.EMPTY;
                return true;
            }

            @Override
            public void rollback() {
                items[slot] = stack;
            }
        });
        if (committed) {
            setChanged();
            DissolutionOutcomes.publish(level.getServer(), new DissolutionOutcome("dissolution/" + UUID.randomUUID(), actor,
                    level.dimension().identifier(), getBlockPos().asLong(), stack.getCount(), credited, level.getGameTime(),
                    null, Set.of(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()), mask, level.getGameTime()));
        }
        return committed;
    }

    /** The identity this crucible keeps across saves and pickups. */
    public UUID machineIdentity() {
        return identity.get(this);
    }

    public UUID fundingActor() {
        return getLevel() instanceof ServerLevel level ? binding.fundingActor(EssenceSavedData.get(level.getServer())) : null;
    }

    /** Pylons in range linked to this crucible add to its rate and capacity. */
    public StructureStats structureStats() {
        int pylons = !(getLevel() instanceof ServerLevel level) ? 0 : (int) LoadedMachineDiscovery
                .within(level, getBlockPos(), PYLON_RANGE, EssencePylonBlockEntity.class).stream()
                .filter(pylon -> pylon.linkedSource() != null && pylon.linkedSource().pos().equals(getBlockPos())
                        && pylon.linkedSource().dimension().equals(level.dimension().identifier()))
                .count();
        return new StructureStats(pylons, BASE_RATE_PER_SECOND * (1 + pylons), BASE_CAPACITY * (1 + pylons));
    }

    /** Essence units (of {@link ReservoirService#SCALE}) in the bound pool's reservoir. */
    public BigInteger storedUnitsTotal() {
        MembershipSnapshot pool = pool();
        if (pool == null || pool.members().isEmpty()) return BigInteger.ZERO;
        return EssenceSavedData.get(getLevel().getServer()).reservoirs().read(pool.members().getFirst()).units()
                .values().stream().reduce(BigInteger.ZERO, BigInteger::add);
    }

    public BigInteger localFillLimit() {
        return MachineCapacity.limit(structureStats().capacity(), pool());
    }

    private MembershipSnapshot pool() {
        return getLevel() instanceof ServerLevel level ? binding.resolve(EssenceSavedData.get(level.getServer())) : null;
    }

    /** A player may channel from the crucible while they may spend from its pool in this level. */
    public boolean validPlayerChannel(ServerPlayer player) {
        return player.isAlive() && authorize(player, MachineAction.SPEND);
    }

    /** Starts or stops the player's channel. */
    public boolean setProcessingEnabled(ServerPlayer player, boolean enabled) {
        if (enabled) return EssenceCrucibleChannelService.claim(player, this);
        if (!authorize(player, MachineAction.USE)) return false;
        EssenceCrucibleChannelService.stop(this, player.getUUID());
        return true;
    }

    /** Whole essence of the player's selected kinds their pool can still hand them. */
    public long playerChannelDemand(ServerPlayer player) {
        long demand = 0L;
        for (long amount : channelDemands(player)) demand = ConcurrentChannelScheduler.saturatedAdd(demand, amount);
        return demand;
    }

    private long[] channelDemands(ServerPlayer player) {
        EssenceSavedData saved = EssenceSavedData.get(player.level().getServer());
        var data = saved.getPlayerData(player.getUUID());
        var view = saved.reservoirs().read(player.getUUID());
        long[] demands = new long[EssenceCrucibleEssences.ORDERED.size()];
        for (int index = 0; index < demands.length; index++) {
            EssenceDefinition essence = EssenceCrucibleEssences.ORDERED.get(index);
            if (!CrucibleChannelSelection.selected(data.crucibleChannelSelection(), index)) continue;
            demands[index] = view.whole(essence.id()).min(BigInteger.valueOf(Long.MAX_VALUE - data.getAvailable(essence.id()))).longValueExact();
        }
        return demands;
    }

    /** Moves up to the grant from the pool to the player, split evenly over the selected essences. */
    public long deliverPlayer(ServerPlayer player, long grant) {
        long[] awards = ConcurrentChannelScheduler.allocate(grant, channelDemands(player), 0);
        Map<Identifier, Long> amounts = new LinkedHashMap<>();
        long total = 0L;
        for (int index = 0; index < awards.length; index++) {
            if (awards[index] == 0L) continue;
            amounts.put(EssenceCrucibleEssences.ORDERED.get(index).id(), awards[index]);
            total += awards[index];
        }
        if (total <= 0L || !EssenceSavedData.get(player.level().getServer()).reservoirs().channel(player.getUUID(), amounts)) return 0L;
        ServerLevel level = (ServerLevel) getLevel();
        MachineOutcomes.publish(level.getServer(), new MachineOutcome.Channel(UUID.randomUUID(), player.getUUID(),
                level.dimension().identifier().toString(), getBlockPos().asLong(), identity.get(this), total, level.getGameTime()));
        return total;
    }

    /**
     * The actor's committed change to this crucible's infrastructure: its functioning pylons and whether it runs
     * (channels to players or transfers to an infuser). No slot limit exists for it, so the limit is 0.
     */
    public void infrastructure(ServerPlayer actor, boolean activatedPylon) {
        ServerLevel level = (ServerLevel) getLevel();
        MachineOutcomes.publish(level.getServer(), new MachineOutcome.Infrastructure(UUID.randomUUID(), actor.getUUID(),
                level.dimension().identifier().toString(), getBlockPos().asLong(), identity.get(this), activatedPylon,
                EssenceCrucibleStructureService.activePylons(level, getBlockPos()).size(), 0,
                !EssenceCrucibleChannelService.players(this).isEmpty() || EssenceCrucibleChannelService.transferringToInfuser(this),
                level.getGameTime()));
    }
    /** What audio and visuals read: each channelling player's stream (rate, selected essences) and the linked pylons in range. */
    public MachineVisualState.Crucible visualState() {
        if (!(getLevel() instanceof ServerLevel level)) return new MachineVisualState.Crucible(List.of(), List.of());
        List<MachineVisualState.PlayerStream> streams = EssenceCrucibleChannelService.players(this).stream()
                .map(player -> new MachineVisualState.PlayerStream(player, EssenceCrucibleChannelService.transferred(this, player),
                        EssenceSavedData.get(level.getServer()).getPlayerData(player).crucibleChannelSelection())).toList();
        List<BlockPos> pylons = LoadedMachineDiscovery.within(level, getBlockPos(), PYLON_RANGE, EssencePylonBlockEntity.class).stream()
                .filter(pylon -> pylon.linkedSource() != null && pylon.linkedSource().pos().equals(getBlockPos())
                        && pylon.linkedSource().dimension().equals(level.dimension().identifier()))
                .map(BlockEntity::getBlockPos).toList();
        return new MachineVisualState.Crucible(streams, pylons);
    }
}
