// Stand-in for Minecraft's net.minecraft.server.commands.LootCommand: the /loot command; a mixin target only (the host runs none of its code).
package net.minecraft.server.commands;

import java.util.Collection;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public class LootCommand {
    private static void setSlots(Entity target, List<ItemStack> slots, int first, int count, List<ItemStack> messages) {
    }

    private static int playerGive(Collection<ServerPlayer> players, List<ItemStack> drops) {
        return 0;
    }
}
