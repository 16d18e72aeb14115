package com.telvibex.essence_ascendance.infuser;

import com.telvibex.essence_ascendance.audio.AudioSourceBridge;
import com.telvibex.essence_ascendance.crucible.EssenceCrucibleBlockEntity;
import com.telvibex.essence_ascendance.crucible.EssenceCrucibleChannelService;
import com.telvibex.essence_ascendance.data.EssenceSavedData;
import com.telvibex.essence_ascendance.data.ReservoirService;
import com.telvibex.essence_ascendance.equipment.EquipmentProfileItem;
import com.telvibex.essence_ascendance.essence.EssenceTypes;
import com.telvibex.essence_ascendance.equipment.SoulboundEquipmentService;
import com.telvibex.essence_ascendance.gameplay.MachineOutcome;
import com.telvibex.essence_ascendance.gameplay.MachineOutcomes;
import com.telvibex.essence_ascendance.machine.BoundMachine;
import com.telvibex.essence_ascendance.machine.MachineAction;
import com.telvibex.essence_ascendance.machine.MachineBinding;
import com.telvibex.essence_ascendance.machine.MachineProtection;
import com.telvibex.essence_ascendance.machine.MachineInstanceIdentity;
import com.telvibex.essence_ascendance.machine.MachineLink;
import com.telvibex.essence_ascendance.visual.MachineVisualState;

import java.math.BigInteger;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Block entity of the essence infuser: slot 0 holds the workpiece, slot 1 the output. Linked to a
 * crucible of its pool, it runs one infusion job paid from the pool's reservoir by the crucible's
 * channel grants, at most its throughput per second.
 */
public class EssenceInfuserBlockEntity extends BlockEntity implements BoundMachine {
    public static final int SLOTS = 2;
    /** Farthest a linked crucible may be, in blocks. */
    public static final double LINK_RANGE = 16.0;
    private final ItemStack[] items = {ItemStack.EMPTY, ItemStack.EMPTY};
    private final MachineBinding binding = new MachineBinding();
    private final MachineInstanceIdentity identity = new MachineInstanceIdentity();
    private final MachineLink link = new MachineLink();
    private InfusionJobProgress job;
    private boolean processingEnabled;
    private boolean starved;
    private long channelRevision;
    private UUID soulbindReceipt;
    /** A confirmed soulbinding start, held for the next job only. */
    private boolean soulbindConfirmed;
    private int transferredTypes;

    public EssenceInfuserBlockEntity(BlockPos pos, BlockState state) {
        super(EssenceInfuserContent.ESSENCE_INFUSER_BLOCK_ENTITY.get(), pos, state);
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
        // A changed workpiece no longer matches a job begun for the old one.
        if (slot == 0 && job != null && !recipe().map(r -> job.matches(r, context())).orElse(false)) job = null;
        setChanged();
    }

    @Override
    public MachineBinding machineBinding() {
        return binding;
    }

    @Override
    public void bindingChanged() {
        channelRevision++;
        setChanged();
    }

    /** Binds the infuser to the placer's pool as a fresh machine. */
    public void placed(ServerPlayer placer) {
        binding.place(EssenceSavedData.get(placer.level().getServer()), placer.getUUID());
        identity.placed(this);
        bindingChanged();
    }

    /** Binding, identity, link, processing, both slots and the paid job. */
    @Override
    protected void saveAdditional(ValueOutput output) {
        binding.save(output);
        identity.save(output);
        link.save(output);
        output.store("processing_enabled", Codec.BOOL, processingEnabled);
        if (!items[0].isEmpty()) output.store("input", ItemStack.CODEC, items[0]);
        if (!items[1].isEmpty()) output.store("output", ItemStack.CODEC, items[1]);
        if (job != null) output.store("job", CompoundTag.CODEC, job.save(getLevel().registryAccess()));
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        binding.load(input);
        identity.load(input, this);
        link.load(input);
        processingEnabled = input.read("processing_enabled", Codec.BOOL).orElse(false);
        items[0] = input.read("input", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        items[1] = input.read("output", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        job = input.read("job", CompoundTag.CODEC).map(tag -> InfusionJobProgress.load(tag, input.lookup())).orElse(null);

        // A client copy that took a new snapshot tells the audio sources it changed.
        AudioSourceBridge.changed(this);
    }

    /** Loaded processing, the infuser registers with its crucible's channel again once the server runs its queued tasks (the crucible may load after it). */
    @Override
    public void setLevel(Level level) {
        super.setLevel(level);
        if (processingEnabled && level instanceof ServerLevel server) server.getServer().execute(this::refreshChannel);
    }

    /** Removed from the level, the machine drops itself with its saved data. */
    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        ItemStack pickup = MachineProtection.takePickup(this);
        if (!pickup.isEmpty()) Block.popResource(getLevel(), pos, pickup);
    }

    public long channelRevision() {
        return channelRevision;
    }

    public MachineLink.Mode linkMode() {
        return link.mode();
    }

    /** The link's state, after an automatic link has looked for a crucible again. */
    public MachineLink.State linkState() {
        refreshLink();
        return getLevel() instanceof ServerLevel level ? link.state(level, getBlockPos(), LINK_RANGE, binding) : MachineLink.State.UNAVAILABLE;
    }

    /** The crucible the infuser draws from, after an automatic link has looked for one again. */
    public MachineLink.Source linkedSource() {
        refreshLink();
        return link.target();
    }

    private void refreshLink() {
        if (getLevel() instanceof ServerLevel level && link.refresh(level, getBlockPos(), LINK_RANGE, binding)) bindingChanged();
    }

    public boolean setLink(ServerPlayer player, MachineLink.Mode mode, MachineLink.Source source) {
        if (!authorize(player, MachineAction.LINK)
                || !link.configure(player.level(), getBlockPos(), LINK_RANGE, binding, mode, source)) return false;
        bindingChanged();
        refreshChannel();
        return true;
    }

    /** Registers with the linked crucible's channel while processing; otherwise leaves the channel. */
    private void refreshChannel() {
        MachineLink.Source source = processingEnabled ? linkedSource() : null;
        if (source != null && getLevel().getBlockEntity(source.pos()) instanceof EssenceCrucibleBlockEntity crucible)
            EssenceCrucibleChannelService.registerInfuser(this, crucible);
        else EssenceCrucibleChannelService.removeInfuser(this);
    }

    public boolean canPlayerConfigure(ServerPlayer player) {
        return authorize(player, MachineAction.CONFIGURE);
    }

    public boolean processingEnabled() {
        return processingEnabled;
    }

    /** Starting needs the player to start the binding (configure and spend); a soulbinding result waits for the player's confirmation. */
    public void setProcessingEnabled(ServerPlayer player, boolean enabled) {
        boolean before = processingEnabled;
        soulbindConfirmed = false;
        if (!enabled) {
            processingEnabled = false;
        } else if (canPlayerConfigure(player)) {
            EssenceSavedData saved = EssenceSavedData.get(player.level().getServer());
            if (wouldSoulbind(player)) {
                soulbindReceipt = UUID.randomUUID();
                if (player.containerMenu instanceof EssenceInfuserMenu menu && menu.serverInfuser() == this)
                    menu.promptSoulbind(player, soulbindReceipt);
                return;
            }
            processingEnabled = binding.start(saved, player.getUUID(), player.getUUID());
        }
        // A change of processing ends the channel registered before it.
        if (before != processingEnabled) channelRevision++;
        setChanged();
        refreshChannel();
    }

    /** Confirms a soulbinding start: the result will be bound to the confirming player. */
    boolean confirmSoulbind(ServerPlayer player, UUID receipt) {
        if (receipt == null || !receipt.equals(soulbindReceipt) || !canPlayerConfigure(player)) return false;
        soulbindReceipt = null;
        processingEnabled = binding.start(EssenceSavedData.get(player.level().getServer()), player.getUUID(), null, player.getUUID());
        soulbindConfirmed = processingEnabled;
        channelRevision++;
        setChanged();
        refreshChannel();
        return processingEnabled;
    }

    private boolean wouldSoulbind(Player player) {
        return recipe().map(r -> r.output() instanceof EquipmentProfileItem
                && SoulboundEquipmentService.wouldBind(r.createOutput(context()), player)).orElse(false);
    }

    /** Gives the stack in the slot (0 input, 1 output) to a player who may use the machine's inventory; whatever does not fit stays. */
    public boolean recoverWorkpiece(ServerPlayer player, int slot) {
        if (slot < 0 || slot >= SLOTS || items[slot].isEmpty() || !authorize(player, MachineAction.INVENTORY)) return false;
        ItemStack rest = items[slot].copy();
        player.getInventory().add(rest);
        setItem(slot, rest.isEmpty() ? ItemStack.EMPTY : rest);
        return rest.isEmpty();
    }

    /** Empties both slots once the picked-up block has carried their contents away. */
    public void releasePickupContents() {
        items[0] = ItemStack.EMPTY;
        items[1] = ItemStack.EMPTY;
        job = null;
        setChanged();
    }

    public long infusionThroughputPerSecond() {
        return EssenceInfuserBalance.THROUGHPUT_PER_SECOND;
    }

    /** Essence still owed by the current job (beginning one if the workpiece matches a recipe). */
    public long channelDemand() {
        int status = statusCode();
        if (status != 5 && status != 3) return 0L;
        InfusionJobProgress current = job();
        return current == null ? 0L : InfusionPayments.total(current.required()) - InfusionPayments.total(current.paid());
    }

    /** Pays the job from the pool's reservoir, within the grant; returns the units taken. */
    public long deliverChannelGrant(long grant) {
        InfusionJobProgress current = job();
        if (current == null || !(getLevel() instanceof ServerLevel level) || channelDemand() == 0L) return 0L;
        EssenceSavedData saved = EssenceSavedData.get(level.getServer());
        UUID actor = binding.fundingActor(saved);
        if (actor == null) return 0L;
        ReservoirService.View view = saved.reservoirs().read(actor);
        Map<Identifier, Long> plan = InfusionPayments.plan(current.required(), type -> current.paid().getOrDefault(type, 0L),
                type -> view.whole(type).min(BigInteger.valueOf(Long.MAX_VALUE)).longValue(), grant);
        starved = plan.isEmpty();
        transferredTypes = essenceMask(plan.keySet());
        if (starved) return 0L;
        InfuserJobCredit credit = current.credit() == null ? InfuserJobCredit.begin(binding.operator()) : current.credit();
        InfusionJobProgress next = current.add(plan, view.pool()).withCredit(credit.suppliedBy(actor));
        if (!saved.reservoirs().debit(actor, plan, new ReservoirService.Mutation() {
            @Override
            public boolean apply() {
                job = next;
                return true;
            }

            @Override
            public void rollback() {
                job = current;
            }
        })) return 0L;
        if (next.complete()) finish(level, next);
        setChanged();
        return InfusionPayments.total(plan);
    }

    private void finish(ServerLevel level, InfusionJobProgress done) {
        ItemStack result = done.result();
        if (done.recipient() != null && result.getItem() instanceof EquipmentProfileItem) {
            ServerPlayer owner = level.getServer().getPlayerList().getPlayer(done.recipient());
            if (owner != null) result = SoulboundEquipmentService.bind(result, owner);
        }
        ItemStack input = items[0].copy();
        input.setCount(input.getCount() - done.workpiece().getCount());
        items[0] = input.getCount() <= 0 ? ItemStack.EMPTY : input;
        if (items[1].isEmpty()) items[1] = result;
        else items[1].setCount(items[1].getCount() + result.getCount());
        job = null;
        UUID actor = done.credit() == null ? null : done.credit().actor();
        MachineLink.Source source = link.target();
        UUID sourceCrucible = source != null && level.getBlockEntity(source.pos()) instanceof EssenceCrucibleBlockEntity crucible ? crucible.machineIdentity() : null;
        if (actor != null) MachineOutcomes.publish(level.getServer(), new MachineOutcome.Infusion(done.credit().actionId(), actor,
                level.dimension().identifier().toString(), getBlockPos().asLong(), identity.get(this), sourceCrucible,
                result.getItem() instanceof EssentiumItem ? MachineOutcome.Result.FILLED_ESSENTIUM : MachineOutcome.Result.OTHER,
                BuiltInRegistries.ITEM.getKey(result.getItem()).toString(), result.getCount(),
                result.getItem() instanceof EssentiumItem ? essenceMask(done.paid().keySet()) : 0, 0, level.getGameTime()));
    }

    /** One bit per essence type, in EssenceTypes.ORDERED order. */
    private static int essenceMask(Set<Identifier> types) {
        int mask = 0;
        for (int index = 0; index < EssenceTypes.ORDERED.size(); index++)
            if (types.contains(EssenceTypes.ORDERED.get(index).id())) mask |= 1 << index;
        return mask;
    }

    /** What audio and visuals read: the link, the rate while processing and the essences of the last payment. */
    public MachineVisualState.Infuser visualState() {
        MachineLink.Source target = link.target();
        return new MachineVisualState.Infuser(target != null, target == null ? null : target.pos(),
                statusCode() == 5 ? infusionThroughputPerSecond() : 0L, transferredTypes);
    }

    /**
     * The status ordinal InfuserStatusPresentation names: 7 stopped, 1 unlinked, 8 waiting for
     * input, 6 invalid input, 4 output blocked, 3 insufficient source, 5 processing.
     */
    public int statusCode() {
        if (!processingEnabled) return 7;
        if (link.target() == null) return 1;
        if (items[0].isEmpty()) return 8;
        EssenceInfuserRecipe recipe = recipe().orElse(null);
        if (recipe == null) return 6;
        ItemStack result = recipe.createOutput(context());
        if (!items[1].isEmpty() && (!ItemStack.isSameItemSameComponents(items[1], result)
                || items[1].getCount() + result.getCount() > items[1].getMaxStackSize())) return 4;
        return starved ? 3 : 5;
    }

    private InfusionJobProgress job() {
        if (job == null && processingEnabled) {
            EssenceInfuserRecipe recipe = recipe().orElse(null);
            // A job whose result would be soulbound to its recipient begins only on a confirmed start of its own;
            // without one the infuser stops, and starting it asks again.
            ServerPlayer recipient = binding.recipient() == null || level == null || level.getServer() == null ? null
                    : level.getServer().getPlayerList().getPlayer(binding.recipient());
            if (recipe != null && !soulbindConfirmed && recipient != null && wouldSoulbind(recipient)) {
                processingEnabled = false;
                channelRevision++;
                setChanged();
            } else if (recipe != null) {
                job = InfusionJobProgress.begin(recipe, context(), binding.recipient());
                soulbindConfirmed = false;
            }
        }
        return job;
    }

    private Optional<EssenceInfuserRecipe> recipe() {
        return EssenceInfuserRecipe.find(context());
    }

    private EssenceInfuserRecipeContext context() {
        return new EssenceInfuserRecipeContext(items[0], binding.recipient());
    }
}
