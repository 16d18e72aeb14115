/*
 * Provides a fishing rod whose use casts a hook and then keeps the rod in use with no time limit,
 * so the server can detect when the button is let go. use either casts and binds the new hook to
 * this hand, stack and context, or, for a bound hook with an attachment, records a held press
 * instead. releaseUsing passes an accepted release to RodOutcomes and discards the hook. A rod
 * that is not functional fails use, and a server player also fails while the config is not ready.
 */
package com.telvibex.essence_ascendance.item;

import com.telvibex.essence_ascendance.config.EssenceConfigManager;
import com.telvibex.essence_ascendance.equipment.EquipmentFishingRodService;
import com.telvibex.essence_ascendance.equipment.EquipmentProfileItem;
import com.telvibex.essence_ascendance.equipment.EquipmentProfiles;
import com.telvibex.essence_ascendance.gameplay.RodOutcomes;
import com.telvibex.essence_ascendance.gathering.AscendanceFishingService;
import com.telvibex.essence_ascendance.gathering.RodHookAccess;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.level.Level;

public final class AscendanceFishingRodItem extends FishingRodItem implements EquipmentProfileItem {
    public AscendanceFishingRodItem(Item.Properties properties) { super(properties); }
    @Override public Identifier equipmentProfileId() { return EquipmentProfiles.FISHING_ROD.id(); }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Refreshing happens before the functional check so the check sees current durability; it
        // runs on the server only.
        if (!level.isClientSide()) EquipmentFishingRodService.refreshNativeDurability(stack);
        if (!EquipmentFishingRodService.functional(stack)) return InteractionResult.FAIL;
        if (player instanceof ServerPlayer && !EssenceConfigManager.authoritativeReady())
            return InteractionResult.FAIL;
        // A rod hand of 0 means the hook is not yet bound to a rod; binding happens after a cast
        // below.
        if (player.fishing instanceof RodHookAccess hook && hook.essenceAscendance$rodHand() != 0) {
            // An invalid bound hook is discarded and this use fails rather than recasting.
            if (player instanceof ServerPlayer server && !AscendanceFishingService.valid(server, player.fishing)) {
                player.fishing.discard();
                return InteractionResult.FAIL;
            }
            // Only the hand that cast the hook may act on it.
            if (player instanceof ServerPlayer && hook.essenceAscendance$rodState().hand != hand)
                return InteractionResult.FAIL;
            // With an attachment present, use skips the vanilla reel-in. The press must be
            // accepted, its game tick is recorded, and the rod is held in use again.
            if (hook.essenceAscendance$attachment() != 0) {
                if (player instanceof ServerPlayer && !hook.essenceAscendance$rodState().press())
                    return InteractionResult.FAIL;
                if (player instanceof ServerPlayer)
                    hook.essenceAscendance$rodState().lastHeldInputTick = level.getGameTime();
                player.startUsingItem(hand);
                return InteractionResult.CONSUME;
            }
        }

        // Cast immediately, then keep the rod in use so its release can be detected.
        InteractionResult result = super.use(level, player, hand);
        // The hook the cast just spawned becomes a rod hook of this hand, stack and tier.
        if (player instanceof ServerPlayer server && player.fishing instanceof RodHookAccess hook && hook.essenceAscendance$rodHand() == 0)
            hook.essenceAscendance$initializeRod(hand, stack, EquipmentFishingRodService.context(server, stack));
        player.startUsingItem(hand);
        return result;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // The use never times out; only releasing it ends the use.
        return Integer.MAX_VALUE;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.NONE;
    }

    @Override
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int remainingUseDuration) {
        // Acts only for a server player whose bound hook was cast from this exact stack instance
        // (reference comparison) and whose rod state accepts the release.
        if (!(entity instanceof ServerPlayer player)
                || !(player.fishing instanceof RodHookAccess hook)
                || hook.essenceAscendance$rodHand() == 0
                || hook.essenceAscendance$rodState().castStack != stack
                || !hook.essenceAscendance$rodState().release()) return false;
        RodOutcomes.released(player, player.fishing);
        player.fishing.discard();
        // Returns false whether or not the release was handled.
        return false;
    }

    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity,
                              EquipmentSlot slot) {
        super.inventoryTick(stack, level, entity, slot);
        // Refreshes durability state on every inventory tick, not only when the rod is used.
        EquipmentFishingRodService.refreshNativeDurability(stack);
    }
}
