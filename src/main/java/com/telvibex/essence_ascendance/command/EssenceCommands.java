/*
 * Registers the /essence command tree with Brigadier whenever Architectury fires its command
 * registration event. The team and machine branches come from their own builders, and the debug
 * and admin branches are hidden from, and refused to, anyone who fails the admin permission check.
 * Each admin membership subcommand passes the server to one MembershipRuntime operation through a
 * shared helper. That helper echoes the returned text, or turns a refusal into a failure message.
 */
package com.telvibex.essence_ascendance.command;

import com.telvibex.essence_ascendance.team.MembershipRuntime;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import dev.architectury.event.events.common.CommandRegistrationEvent;

import java.util.function.Function;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.UuidArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

/** The server's /essence command root and the subtrees under it; its debug and admin tools are for operators only. */
public final class EssenceCommands {
    /**
     * Everything is static, so the class is never instantiated.
     */
    private EssenceCommands() {}

    public static void init() {
        // The registry and environment selection are ignored, so the same tree is registered on
        // dedicated and integrated servers alike.
        CommandRegistrationEvent.EVENT.register((dispatcher, registry, selection) -> register(dispatcher));
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // A requires filter on a literal gates its whole subtree. Activate parses its argument as
        // a UUID, so a malformed token is rejected by Brigadier before any runtime call. Prepare's
        // provider may be a single word or a quoted string.
        dispatcher.register(Commands.literal("essence")
                .then(EssenceTeamCommands.build())
                .then(EssenceMachineCommands.build())
                .then(Commands.literal("debug").requires(EssenceCommandUtil::hasAdminPermission)
                        .then(AudioCommands.build()))
                .then(Commands.literal("admin").requires(EssenceCommandUtil::hasAdminPermission)
                        .then(Commands.literal("membership")
                                .then(Commands.literal("prepare").then(Commands.argument("provider", StringArgumentType.string())
                                        .executes(c -> membership(c, server -> MembershipRuntime.prepare(server, StringArgumentType.getString(c, "provider"))))))
                                .then(Commands.literal("activate").then(Commands.argument("token", UuidArgument.uuid())
                                        .executes(c -> membership(c, server -> MembershipRuntime.activate(server, UuidArgument.getUuid(c, "token"))))))
                                .then(Commands.literal("status").executes(c -> membership(c, MembershipRuntime::diagnostics)))
                                .then(Commands.literal("cancel").executes(c -> membership(c, MembershipRuntime::cancel)))
                                .then(Commands.literal("reconcile").executes(c -> membership(c, MembershipRuntime::reconcile))))));
    }

    /** Runs one membership runtime operation and prints its message, or its refusal as a failure. */
    private static int membership(CommandContext<CommandSourceStack> context, Function<MinecraftServer, String> operation) {
        try {
            // The operation's returned string is the whole reply, sent to the caller as a plain
            // literal.
            EssenceCommandUtil.send(context.getSource(), Component.literal(operation.apply(context.getSource().getServer())));
            // Brigadier adds up these results, so 1 marks one successful execution.
            return 1;
        } catch (IllegalArgumentException | IllegalStateException | NullPointerException refused) {
            // Only these three exception types count as a refusal; any other exception goes on to
            // Brigadier's own error handling.
            EssenceCommandUtil.fail(context.getSource(), refused.getMessage());
            return 0;
        }
    }
}
