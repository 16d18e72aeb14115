// Stand-in for Minecraft's net.minecraft.server.commands.ItemCommands: the /item command; a mixin target only (the host runs none of its code).
package net.minecraft.server.commands;

import java.util.Collection;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;

public class ItemCommands {
    private static int setEntityItem(CommandSourceStack source, Collection<? extends Entity> targets, int slot, ItemStack stack) {
        return 0;
    }

    private static int modifyEntityItem(CommandSourceStack source, Collection<? extends Entity> targets, int slot, Holder<LootItemFunction> modifier) {
        return 0;
    }
}
