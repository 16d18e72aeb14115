// Stand-in for Minecraft's net.minecraft.commands.arguments.coordinates.BlockPosArgument: three whole block coordinates.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;

public final class BlockPosArgument implements ArgumentType<Coordinates> {
    public static BlockPosArgument blockPos() {
        return new BlockPosArgument();
    }

    public static BlockPos getBlockPos(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Coordinates.class).getBlockPos(context.getSource());
    }

    /**
     * This stub reads only three plain integers split by single characters and ignores the source,
     * while the game also accepts ~ and ^ coordinates.
     */
    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        int x = reader.readInt();
        reader.skip();
        int y = reader.readInt();
        reader.skip();
        BlockPos pos = new BlockPos(x, y, reader.readInt());
        return source -> pos;
    }
}
