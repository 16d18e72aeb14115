/*
 * Registers the client-side /essence audio commands, which print help, audition one cue, start a
 * profile audition or stop it; each command calls AudioRuntime and echoes a response to the
 * command source. init hooks register into the client command registration event.
 * installCompletions grafts the same audio branch onto another dispatcher so its suggestions
 * appear. Any other /essence input falls to a greedy catch-all that fails locally as an unknown
 * command.
 */
package com.telvibex.essence_ascendance.client.audio;

import com.telvibex.essence_ascendance.command.AudioCommands;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.architectury.event.events.client.ClientCommandRegistrationEvent;

import net.minecraft.network.chat.Component;

/** Client-side /essence audio commands. */
public final class AudioDevelopment {
    /**
     * Static-only holder, never instantiated.
     */
    private AudioDevelopment() {
    }

    /**
     * Package-private; AudioRuntime.init calls it, and register then runs every time the client
     * command registration event fires.
     */
    static void init() {
        ClientCommandRegistrationEvent.EVENT.register((dispatcher, commandBuildContext)
                -> register(dispatcher));
    }

    /**
     * The greedy server_command argument swallows whatever text after /essence does not match the
     * audio literal, so that input reaches the throwing executes below.
     */
    public static void register(CommandDispatcher<ClientCommandRegistrationEvent.ClientCommandSourceStack> dispatcher) {
        dispatcher.register(ClientCommandRegistrationEvent.literal("essence")
                .then(audio())
                // Any other /essence input is rejected locally as an unknown command.
                .then(ClientCommandRegistrationEvent.argument("server_command", StringArgumentType.greedyString())
                        .executes(context -> {
                            // Uses Brigadier's built-in unknown-command exception, so the player
                            // sees the same error as for an unregistered command.
                            throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().create();
                        })));
    }

    /** Adds the audio branch to the given dispatcher for completions. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void installCompletions(CommandDispatcher<?> dispatcher) {
        ((CommandDispatcher) dispatcher).register(ClientCommandRegistrationEvent.literal("essence").then(audio()));
    }

    /**
     * Builds new builder nodes on each call, so register and installCompletions never share node
     * instances. Bare "audio" and "audio help" both run AudioCommands.localHelp, sending each
     * message through send.
     */
    private static LiteralArgumentBuilder<ClientCommandRegistrationEvent.ClientCommandSourceStack> audio() {
        return ClientCommandRegistrationEvent.literal("audio")
                .executes(context -> AudioCommands.localHelp(message ->
                        send(context.getSource(), message)))
                .then(ClientCommandRegistrationEvent.literal("help")
                        .executes(context -> AudioCommands.localHelp(message ->
                                send(context.getSource(), message))))
                .then(ClientCommandRegistrationEvent.literal("audition")
                        .then(ClientCommandRegistrationEvent.argument("semantic", StringArgumentType.string())
                                .suggests((context, builder) -> AudioCommands.suggestSemantics(builder))
                                .executes(context -> {
                                    // The raw argument goes through AudioCommands.semantic, and
                                    // the result is both auditioned and echoed in the response.
                                    String semantic = AudioCommands.semantic(StringArgumentType.getString(
                                            context, "semantic"));
                                    // Plays the cue once as a one-shot at the player's position;
                                    // see AudioRuntime.audition.
                                    AudioRuntime.audition(semantic);
                                    send(context.getSource(), AudioCommands.response("requested", semantic));
                                    return 1;
                                })))
                .then(ClientCommandRegistrationEvent.literal("start")
                        .then(ClientCommandRegistrationEvent.argument("profile", StringArgumentType.string())
                                .suggests((context, builder) -> AudioCommands.suggestProfiles(builder))
                                .executes(context -> {
                                    // The profile name is resolved through AudioCommands.profile
                                    // before use, just as the semantic is resolved above.
                                    String profile = AudioCommands.profile(
                                            StringArgumentType.getString(context, "profile"));
                                    // Starts a looping audition under a fixed key; AudioRuntime
                                    // lets it run for at most 200 of its ticks, or until stop
                                    // removes it.
                                    AudioRuntime.auditionStart(profile);
                                    send(context.getSource(), AudioCommands.response("started", profile));
                                    return 1;
                                })))
                .then(ClientCommandRegistrationEvent.literal("stop")
                        .executes(context -> {
                            // Removes whatever audition is running under the shared audition key.
                            AudioRuntime.auditionStop();
                            send(context.getSource(), AudioCommands.response("stopped"));
                            return 1;
                        }));
    }

    private static void send(ClientCommandRegistrationEvent.ClientCommandSourceStack source,
                             Component message) {
        // The message is already built, so the supplier just returns it.
        source.arch$sendSuccess(() -> message, false);
    }
}
