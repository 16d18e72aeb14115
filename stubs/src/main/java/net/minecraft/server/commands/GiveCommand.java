// Stand-in for Minecraft's net.minecraft.server.commands.GiveCommand: the /give command; a mixin target only (the host runs none of its code).
package net.minecraft.server.commands;

import java.util.Collection;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.item.ItemInput;
import net.minecraft.server.level.ServerPlayer;

public class GiveCommand {
    private static int giveItem(CommandSourceStack source, ItemInput item, Collection<ServerPlayer> players, int count) {
        return 0;
    }
}
