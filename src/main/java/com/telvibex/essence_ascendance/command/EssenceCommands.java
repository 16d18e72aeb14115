package com.telvibex.essence_ascendance.command;

import com.mojang.brigadier.CommandDispatcher;

import dev.architectury.event.events.common.CommandRegistrationEvent;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

/** The server's /essence command root and the subtrees under it; its debug tools are for operators only. */
public final class EssenceCommands {
    private EssenceCommands() {}

    public static void init() {
        CommandRegistrationEvent.EVENT.register((dispatcher, registry, selection) -> register(dispatcher));
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("essence")
                .then(EssenceMachineCommands.build())
                .then(Commands.literal("debug").requires(EssenceCommandUtil::hasAdminPermission)
                        .then(AudioCommands.build())));
    }
}
