package com.telvibex.essence_ascendance.equipment;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Soulbinding of equipment: a stack bound to one player, which bound machines accept only from that player's pool. */
public final class SoulboundEquipmentService {
    private SoulboundEquipmentService() {
    }

    /** Soulbinding works through the stack's data alone, so there is nothing to register. */
    public static void init() {
    }

    /** Whether binding the stack to the player would change it (it is unbound or bound to someone else). */
    public static boolean wouldBind(ItemStack stack, Player player) {
        return !stack.isEmpty() && SoulboundEquipmentData.read(stack).map(b -> !b.ownerId().equals(player.getUUID())).orElse(true);
    }

    /** Returns a copy of the stack soulbound to the player. */
    public static ItemStack bind(ItemStack stack, Player player) {
        ItemStack bound = stack.copy();
        SoulboundEquipmentData.write(bound, new SoulboundEquipmentData.Binding(player.getUUID(), player.getName().getString()));
        return bound;
    }
}
