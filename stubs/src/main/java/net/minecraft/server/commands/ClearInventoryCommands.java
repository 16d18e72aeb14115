// Stand-in for Minecraft's net.minecraft.server.commands.ClearInventoryCommands: the /clear command; a mixin target only (the host runs none of its code).
package net.minecraft.server.commands;

import java.util.Collection;
import java.util.function.Predicate;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class ClearInventoryCommands {
    private static int clearInventory(CommandSourceStack source, Collection<ServerPlayer> players, Predicate<ItemStack> predicate, int maximum) {
        return 0;
    }
}
