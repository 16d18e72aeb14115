/*
 * Supplies the numeric values that item models use to select variants. There are six shared
 * instances, one per Kind, and get dispatches on that kind. Tier and essentium values come from
 * visuals helpers, while blocking, fishing cast, pulling and draw progress are worked out from the
 * item's owner. Checks based on item use compare the stack by reference with the entity's current
 * use item or held item, so only the very stack in use reads as active.
 */
package com.telvibex.essence_ascendance.client;

import com.telvibex.essence_ascendance.equipment.EquipmentShieldService;
import com.telvibex.essence_ascendance.equipment.EquipmentTierVisuals;
import com.telvibex.essence_ascendance.equipment.EquipmentWeaponService;
import com.telvibex.essence_ascendance.gathering.RodHookAccess;
import com.mojang.serialization.MapCodec;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.properties.numeric.RangeSelectItemModelProperty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class ClientItemProperty2612 implements RangeSelectItemModelProperty {
    public static final ClientItemProperty2612 TIER =
            new ClientItemProperty2612(Kind.TIER);
    public static final ClientItemProperty2612 ESSENTIUM_ESSENCE =
            new ClientItemProperty2612(Kind.ESSENTIUM_ESSENCE);
    public static final ClientItemProperty2612 BLOCKING =
            new ClientItemProperty2612(Kind.BLOCKING);
    public static final ClientItemProperty2612 CAST =
            new ClientItemProperty2612(Kind.CAST);
    public static final ClientItemProperty2612 PULLING =
            new ClientItemProperty2612(Kind.PULLING);
    public static final ClientItemProperty2612 PULL =
            new ClientItemProperty2612(Kind.PULL);

    private final Kind kind;
    private final MapCodec<ClientItemProperty2612> codec;

    private ClientItemProperty2612(Kind kind) {
        this.kind = kind;
        // A unit codec of this instance makes each constant encode as nothing and decode back to
        // itself.
        this.codec = MapCodec.unit(this);
    }

    @Override
    public MapCodec<ClientItemProperty2612> type() {
        return codec;
    }

    @Override
    public float get(
            ItemStack stack,
            ClientLevel level,
            ItemOwner owner,
            int seed
    ) {
        // If the owner is null or not a living entity, entity stays null and every use-based kind
        // returns 0.
        LivingEntity entity = owner == null ? null : owner.asLivingEntity();
        return switch (kind) {
            case TIER -> EquipmentTierVisuals.modelPropertyValue(stack);
            case ESSENTIUM_ESSENCE -> EssentiumCarrierVisuals.modelPropertyValue(stack);
            // This stack must be the item in use, and the shield service must also report the
            // entity as using a shield.
            case BLOCKING -> entity != null
                    && entity.getUseItem() == stack
                    && EquipmentShieldService.isUsingShield(entity) ? 1F : 0F;
            case CAST -> cast(stack, entity);
            case PULLING -> entity != null
                    && entity.isUsingItem()
                    && entity.getUseItem() == stack ? 1F : 0F;
            case PULL -> pull(stack, entity);
        };
    }

    private static float cast(ItemStack stack, LivingEntity entity) {
        // Only a player with an active fishing hook can count as casting.
        if (!(entity instanceof Player player) || player.fishing == null) {
            return 0F;
        }
        if (!(player.fishing instanceof RodHookAccess hook)
                || hook.essenceAscendance$rodHand() == 0) {
            return 0F;
        }
        // Rod hand: 1 is the main hand, any other non-zero value the off hand.
        InteractionHand hand = hook.essenceAscendance$rodHand() == 1
                ? InteractionHand.MAIN_HAND
                : InteractionHand.OFF_HAND;
        // The comparison is by reference, so a rod in the other hand reads as not cast.
        return player.getItemInHand(hand) == stack ? 1F : 0F;
    }

    private static float pull(ItemStack stack, LivingEntity entity) {
        if (entity == null || !entity.isUsingItem() || entity.getUseItem() != stack) {
            return 0F;
        }
        // Gives the ticks spent using the item: a use duration of 72000 with 71990 ticks remaining
        // gives 10.
        int used = stack.getUseDuration(entity) - entity.getUseItemRemainingTicks();
        int full = EquipmentWeaponService.syncedRangedFullDrawTicks(stack);
        // With 10 ticks used and a full draw of 20 this yields 0.5. The result is capped at 1, and
        // Math.max keeps the divisor at least 1 when the synced full-draw time is 0 or less.
        return Math.min(1F, (float) used / Math.max(1, full));
    }

    private enum Kind {
        TIER,
        ESSENTIUM_ESSENCE,
        BLOCKING,
        CAST,
        PULLING,
        PULL
    }
}
