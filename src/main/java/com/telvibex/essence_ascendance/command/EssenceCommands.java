package com.telvibex.essence_ascendance.command;

import dev.architectury.event.events.common.CommandRegistrationEvent;

import net.minecraft.commands.Commands;

/** The /essence root: its debug tools are for operators only. */
public final class EssenceCommands {
    private EssenceCommands() {}

    public static void init() {
        CommandRegistrationEvent.EVENT.register((dispatcher, registry, selection) -> dispatcher.register(
                Commands.literal("essence")
                        .then(Commands.literal("debug").requires(EssenceCommandUtil::hasAdminPermission)
                                .then(AudioCommands.build()))));
    }
}
