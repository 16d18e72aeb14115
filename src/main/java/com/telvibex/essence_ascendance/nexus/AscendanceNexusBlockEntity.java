package com.telvibex.essence_ascendance.nexus;

import com.telvibex.essence_ascendance.attunement.AttunementGameplay;
import com.telvibex.essence_ascendance.balance.BalanceProfileDefinition;
import com.telvibex.essence_ascendance.balance.runtime.ProgressionPricing;
import com.telvibex.essence_ascendance.config.EssenceConfigManager;
import com.telvibex.essence_ascendance.data.EssenceSavedData;
import com.telvibex.essence_ascendance.data.PlayerEssenceData;
import com.telvibex.essence_ascendance.equipment.EquipmentAttributeService;
import com.telvibex.essence_ascendance.essence.EssenceDefinition;
import com.telvibex.essence_ascendance.essence.EssenceTypes;
import com.telvibex.essence_ascendance.gameplay.ProgressionFacts;
import com.telvibex.essence_ascendance.gameplay.ProgressionOutcome;
import com.telvibex.essence_ascendance.gameplay.ProgressionOutcomes;
import com.telvibex.essence_ascendance.skill.SkillDefinition;
import com.telvibex.essence_ascendance.skill.SkillRegistry;
import com.telvibex.essence_ascendance.skill.balance.SkillBalanceRuntime;
import com.telvibex.essence_ascendance.stat.StatDefinition;
import com.telvibex.essence_ascendance.tier.AscendanceTierDefinition;
import com.telvibex.essence_ascendance.tier.AscendanceTierRegistry;
import com.telvibex.essence_ascendance.tier.AscendanceTiers;

import com.mojang.serialization.Codec;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Block entity of the ascendance nexus: where a player pays available essence to ascend a tier, to
 * raise a skill's rank or to invest in a stat's Bonus. Each committed transaction is published as a
 * progression outcome.
 */
public class AscendanceNexusBlockEntity extends BlockEntity implements MenuProvider {
    /** Whole essence of every type paid to leave the first tier; each later tier doubles it. */
    public static final long ASCENSION_BASE_COST = 1_000L;
    UUID builder;

    public AscendanceNexusBlockEntity(BlockPos pos, BlockState state) {
        super(AscendanceNexusContent.ASCENDANCE_NEXUS_BLOCK_ENTITY.get(), pos, state);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        if (builder != null) output.store("builder", Codec.STRING, builder.toString());
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        builder = input.read("builder", Codec.STRING).map(UUID::fromString).orElse(null);
    }

    /** Essence of every type paid to ascend out of the given tier. */
    public static long ascensionCost(AscendanceTierDefinition from) {
        return ASCENSION_BASE_COST << from.order();
    }

    /** Essence paid for a skill rank: the skill share of leaving the rank's required tier, per rank. */
    public static long skillCost(AscendanceTierDefinition required, int rank) {
        return (long) Math.ceil(ProgressionPricing.skillShare(1.0D) * ascensionCost(required) * rank);
    }

    /** Ascends the player one tier when every essence type covers the cost; refused at the last tier. */
    public boolean ascend(ServerPlayer player) {
        EssenceSavedData saved = EssenceSavedData.get(player.level().getServer());
        PlayerEssenceData data = saved.getPlayerData(player.getUUID());
        AscendanceTierDefinition from = data.getTier();
        if (from.order() + 1 >= AscendanceTiers.ORDERED.size()) return false;
        long cost = ascensionCost(from);
        for (EssenceDefinition type : EssenceTypes.ORDERED) {
            if (data.getAvailable(type.id()) < cost) return false;
        }
        for (EssenceDefinition type : EssenceTypes.ORDERED) {
            data.setAvailable(type, data.getAvailable(type.id()) - cost);
        }
        ProgressionFacts.AscensionSnapshot before = ProgressionFacts.beforeAscension(player, data);
        data.setTier(AscendanceTiers.ORDERED.get(from.order() + 1));
        saved.setDirty();
        ProgressionFacts.ascended(player, AttunementGameplay.action("ascension"), from, data.getTier(), true, before);
        used(player);
        return true;
    }

    /** Raises the skill one rank, paid in the given essence, once the player's tier meets the rank's gate. */
    public boolean purchaseSkill(ServerPlayer player, Identifier skill, EssenceDefinition essence) {
        SkillDefinition definition = SkillRegistry.get(skill).orElse(null);
        if (definition == null) return false;
        EssenceSavedData saved = EssenceSavedData.get(player.level().getServer());
        PlayerEssenceData data = saved.getPlayerData(player.getUUID());
        int oldRank = data.skillRanks().getOrDefault(skill, 0);
        // The rank's gate comes from the server's balance (the skill layout file), not the bundled layout.
        AscendanceTierDefinition required = AscendanceTierRegistry.get(SkillBalanceRuntime.withCurves(
                EssenceConfigManager.serverRuntime().skillCurves(), () -> definition.requiredTierId(oldRank + 1))).orElse(null);
        if (required == null || data.getTier().order() < required.order()) return false;
        long cost = skillCost(required, oldRank + 1);
        if (data.getAvailable(essence.id()) < cost) return false;
        data.setAvailable(essence, data.getAvailable(essence.id()) - cost);
        data.setSkillRank(skill, oldRank + 1);
        saved.setDirty();
        MinecraftServer server = player.level().getServer();
        ProgressionOutcomes.publish(server, new ProgressionOutcome.SkillPurchased(UUID.randomUUID().toString(),
                player.getUUID(), server.overworld().getGameTime(), skill, essence.id(), oldRank, oldRank + 1));
        used(player);
        return true;
    }

    /** Essence one Bonus purchase invests: the purchase share of a tier's investment step. */
    public static long bonusCost() {
        return (long) Math.ceil(ProgressionPricing.purchaseShare() * BalanceProfileDefinition.INVESTMENT_PER_TIER);
    }

    /**
     * Invests one purchase of the stat's own essence in its Bonus. Investment past the tier's cap
     * counts from a later tier on, so such a purchase gains no Bonus yet.
     */
    public boolean purchaseBonus(ServerPlayer player, StatDefinition stat) {
        EssenceSavedData saved = EssenceSavedData.get(player.level().getServer());
        PlayerEssenceData data = saved.getPlayerData(player.getUUID());
        long cost = bonusCost(), oldInvestment = data.getInvested(stat);
        if (data.getAvailable(stat.essenceType()) < cost) return false;
        double increase = ProgressionFacts.purchasedBonusIncrease(data, stat, oldInvestment + cost);
        double oldMaximumHealth = player.getMaxHealth();
        data.setAvailable(stat.essenceType(), data.getAvailable(stat.essenceType()) - cost);
        data.setInvested(stat, oldInvestment + cost);
        saved.setDirty();
        EquipmentAttributeService.sync(player);
        MinecraftServer server = player.level().getServer();
        ProgressionOutcomes.publish(server, new ProgressionOutcome.BonusPurchased(UUID.randomUUID().toString(),
                player.getUUID(), server.overworld().getGameTime(), stat.id(), oldInvestment, oldInvestment + cost,
                oldMaximumHealth, player.getMaxHealth(), increase));
        used(player);
        return true;
    }

    private void used(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        ProgressionOutcomes.publish(server, new ProgressionOutcome.NexusUsed(UUID.randomUUID().toString(),
                player.getUUID(), server.overworld().getGameTime(), getLevel().dimension().identifier(),
                getBlockPos().asLong(), builder));
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.essence_ascendance.ascendance_nexus");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new AscendanceNexusMenu(containerId, inventory, this);
    }
}
