/*
 * Builds the "team" subcommand tree for pool membership: status, interface guidance, create, join
 * requests with cancel, approve and decline, leave, remove, transfer and disband. Every branch
 * except status and interface runs through execute. execute resolves the calling player, prints
 * the shared title and hands the server's native membership service to an Operation lambda. It
 * then shows the lambda's Component as a success line. IllegalArgumentException,
 * IllegalStateException and ArithmeticException from the service become failure messages with
 * result 0. Status instead reads the resolved pool and stored reservoir units straight from the
 * saved data.
 */
package com.telvibex.essence_ascendance.command;

import com.telvibex.essence_ascendance.data.EssenceSavedData;
import com.telvibex.essence_ascendance.data.ReservoirService;
import com.telvibex.essence_ascendance.essence.EssenceDefinition;
import com.telvibex.essence_ascendance.essence.EssenceRegistry;
import com.telvibex.essence_ascendance.network.TeamInterfaceNetworkService;
import com.telvibex.essence_ascendance.team.MembershipAuthority;
import com.telvibex.essence_ascendance.team.MembershipResolution;
import com.telvibex.essence_ascendance.team.MembershipSnapshot;
import com.telvibex.essence_ascendance.team.NativeMembershipService;
import com.telvibex.essence_ascendance.team.PoolCapability;
import com.telvibex.essence_ascendance.team.PoolId;
import com.telvibex.essence_ascendance.text.EssenceText;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.UuidArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

final class EssenceTeamCommands {
    private EssenceTeamCommands() {
    }

    static LiteralArgumentBuilder<CommandSourceStack> build() {
        // A bare "team" runs the same status handler as "team status", so players see their pool
        // without naming a subcommand.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("team").executes(EssenceTeamCommands::status);
        root.then(Commands.literal("interface").executes(context -> {
            // getPlayerOrException throws for non-player sources such as the console. This branch
            // returns 1 without going through execute, so no title line is printed.
            TeamInterfaceNetworkService.interfaceGuidance(context.getSource().getPlayerOrException());
            return 1;
        }));
        root.then(Commands.literal("status").executes(EssenceTeamCommands::status));
        // StringArgumentType.string() accepts one unquoted word or a quoted phrase. The pool
        // returned by create is passed back into membership.name to build the success text.
        root.then(Commands.literal("create").then(Commands.argument("name", StringArgumentType.string()).executes(context -> execute(
                context,
                (membership, actor, command) -> EssenceMultiplayerCommandOutput.text("team.created", membership.name(
                        membership.create(actor, StringArgumentType.getString(command, "name")))))
        )));
        // The team UUID is wrapped as a native TEAM pool id. The only action literal after it is
        // share-stored, and the third argument to request is always true on this path.
        root.then(Commands.literal("request").then(Commands.argument("team", UuidArgument.uuid()).then(Commands.literal("share-stored").executes(context -> execute(
                context,
                (membership, actor, command) -> {
                    NativeMembershipService.Request request = membership.request(
                            actor,
                            new PoolId(MembershipAuthority.NATIVE, PoolId.Kind.TEAM, UuidArgument.getUuid(command, "team")),
                            true
                    );
                    // The request details and its follow-up commands print before the confirmation
                    // line, because execute sends the returned text only after the lambda
                    // finishes.
                    showRequest(command.getSource(), actor, request);
                    return EssenceMultiplayerCommandOutput.text("team.request_sent");
                }
        )))));
        root.then(Commands.literal("requests").executes(context -> execute(
                context,
                (membership, actor, command) -> {
                    List<NativeMembershipService.Request> requests = membership.requests(actor);
                    EssenceCommandUtil.send(command.getSource(), EssenceCommandUtil.section(EssenceMultiplayerCommandOutput.text("team.requests", requests.size())));
                    if (requests.isEmpty()) {
                        EssenceCommandUtil.send(command.getSource(), EssenceCommandUtil.muted(EssenceMultiplayerCommandOutput.text("team.no_requests")));
                    }
                    requests.forEach(request -> showRequest(command.getSource(), actor, request));
                    // Returning null makes execute skip the success line, since the listing is the
                    // whole output; the command still reports 1.
                    return null;
                }
        )));
        // One loop builds three sibling literals sharing a request UUID argument. Each lambda
        // captures actionName and compares it at run time. Decline calls decide with false and
        // approve with true. The message key is "team." plus the action, so decline yields
        // "team.decline".
        for (String actionName : new String[]{"cancel", "approve", "decline"}) {
            RequiredArgumentBuilder<CommandSourceStack, UUID> request = Commands.argument("request", UuidArgument.uuid())
                    .executes(context -> execute(
                            context,
                            (membership, actor, command) -> {
                                UUID requestId = UuidArgument.getUuid(command, "request");
                                if (actionName.equals("cancel")) {
                                    membership.cancel(actor, requestId);
                                } else {
                                    membership.decide(actor, requestId, actionName.equals("approve"));
                                }
                                return EssenceMultiplayerCommandOutput.text("team." + actionName);
                            }
                    ));
            // Only approve gets an extra name argument. It goes through the four-argument decide
            // overload. showRequest suggests it exactly when the request's target pool is SOLO.
            if (actionName.equals("approve")) {
                request.then(Commands.argument("name", StringArgumentType.string()).executes(context -> execute(
                        context,
                        (membership, actor, command) -> {
                            membership.decide(actor, UuidArgument.getUuid(command, "request"), true,
                                    StringArgumentType.getString(command, "name"));
                            return EssenceMultiplayerCommandOutput.text("team.approve");
                        }
                )));
            }
            // The name child is attached before the request argument is hung under the literal, so
            // both "approve <request>" and "approve <request> <name>" resolve.
            root.then(Commands.literal(actionName).then(request));
        }
        root.then(Commands.literal("leave").executes(context -> execute(
                context,
                (membership, actor, command) -> {
                    membership.leave(actor);
                    return EssenceMultiplayerCommandOutput.text("team.leave");
                }
        )));
        // remove and transfer share the member UUID argument and the key pattern. The success text
        // embeds the member rendered through EssenceMultiplayerCommandOutput.player.
        for (String actionName : new String[]{"remove", "transfer"}) {
            root.then(Commands.literal(actionName).then(Commands.argument("member", UuidArgument.uuid()).executes(context -> execute(
                    context,
                    (membership, actor, command) -> {
                        UUID member = UuidArgument.getUuid(command, "member");
                        if (actionName.equals("remove")) {
                            membership.remove(actor, member);
                        } else {
                            membership.transfer(actor, member);
                        }
                        return EssenceMultiplayerCommandOutput.text("team." + actionName, EssenceMultiplayerCommandOutput.player(command.getSource(), member));
                    }
            ))));
        }
        root.then(Commands.literal("disband").executes(context -> execute(
                context,
                (membership, actor, command) -> {
                    membership.disband(actor);
                    return EssenceMultiplayerCommandOutput.text("team.disband");
                }
        )));
        return root;
    }

    private static int execute(CommandContext<CommandSourceStack> command, Operation operation) throws CommandSyntaxException {
        CommandSourceStack source = command.getSource();
        // The actor is resolved before anything is printed, so a non-player source gets a syntax
        // exception and sees no title.
        UUID actor = source.getPlayerOrException().getUUID();
        EssenceCommandUtil.send(source, EssenceCommandUtil.title(EssenceMultiplayerCommandOutput.text("team.title")));
        try {
            // Saved data is looked up on every call, so the operation always sees the server's
            // current membership service.
            Component result = operation.run(EssenceSavedData.get(source.getServer()).nativeMembership(), actor, command);
            if (result != null) {
                EssenceCommandUtil.send(source, EssenceCommandUtil.good(result));
            }
            return 1;
        } catch (IllegalArgumentException | IllegalStateException | ArithmeticException failure) {
            EssenceCommandUtil.fail(source, failure.getMessage());
            return 0;
        }
    }

    /**
     * Prints the request id, applicant, destination and a sharing warning. It then offers
     * clickable commands that depend on who is viewing: the applicant sees only cancel, anyone
     * else sees approve and decline.
     */
    private static void showRequest(CommandSourceStack source, UUID actor, NativeMembershipService.Request request) {
        EssenceCommandUtil.send(source, EssenceCommandUtil.section(EssenceMultiplayerCommandOutput.text("team.request")));
        EssenceMultiplayerCommandOutput.line(source, "request_id", request.token().toString());
        EssenceMultiplayerCommandOutput.line(source, "applicant", EssenceMultiplayerCommandOutput.player(source, request.applicant()));
        EssenceMultiplayerCommandOutput.line(source, "destination", EssenceMultiplayerCommandOutput.pool(source, request.target()));
        EssenceCommandUtil.send(source, EssenceCommandUtil.warn(EssenceMultiplayerCommandOutput.text("team.sharing")));
        if (request.applicant().equals(actor)) {
            EssenceCommandUtil.send(source, EssenceCommandUtil.command("/essence team cancel " + request.token(), EssenceMultiplayerCommandOutput.text("team.cancel_help")));
        } else {
            // For a SOLO target the suggestion becomes "/essence team approve <token> <name>" with
            // the approve_named_help text. Any other kind leaves the suffix empty and uses
            // approve_help.
            String approveSuffix = request.target().kind() == PoolId.Kind.SOLO ? " <name>" : "";
            EssenceCommandUtil.send(source, EssenceCommandUtil.command(
                    "/essence team approve " + request.token() + approveSuffix,
                    EssenceMultiplayerCommandOutput.text(approveSuffix.isEmpty() ? "team.approve_help" : "team.approve_named_help")));
            EssenceCommandUtil.send(source, EssenceCommandUtil.command(
                    "/essence team decline " + request.token(),
                    EssenceMultiplayerCommandOutput.text("team.decline_help")));
        }
    }

    private static int status(CommandContext<CommandSourceStack> command) throws CommandSyntaxException {
        CommandSourceStack source = command.getSource();
        UUID actor = source.getPlayerOrException().getUUID();
        EssenceSavedData data = EssenceSavedData.get(source.getServer());
        // The resolution carries a readiness state and an optional snapshot. Pool, member and
        // stored details print only when a snapshot is present.
        MembershipResolution resolution = data.resolvePool(actor);
        EssenceCommandUtil.send(source, EssenceCommandUtil.title(EssenceMultiplayerCommandOutput.text("team.title")));
        EssenceMultiplayerCommandOutput.line(source, "authority", data.membershipAuthority().displayName());
        EssenceMultiplayerCommandOutput.line(
                source,
                "status",
                EssenceMultiplayerCommandOutput.readiness(resolution.readiness())
        );

        if (resolution.snapshot().isPresent()) {
            MembershipSnapshot snapshot = resolution.snapshot().orElseThrow();
            EssenceMultiplayerCommandOutput.line(source, "pool", EssenceMultiplayerCommandOutput.pool(source, snapshot.pool()));
            EssenceCommandUtil.send(source, EssenceCommandUtil.section(EssenceMultiplayerCommandOutput.text("team.members", snapshot.members().size())));
            for (UUID memberId : snapshot.members()) {
                // Each member is labelled "manager" if the snapshot grants them MANAGE, otherwise
                // "member".
                String role = snapshot.allows(memberId, PoolCapability.MANAGE) ? "manager" : "member";
                EssenceMultiplayerCommandOutput.line(
                        source,
                        role,
                        EssenceMultiplayerCommandOutput.player(source, memberId)
                );
            }
            // A separator is added only once the component already has a sibling, so two allowed
            // capabilities render as "A, B" with no leading comma. With none allowed, the "none"
            // text is shown instead.
            MutableComponent capabilities = Component.empty();
            for (PoolCapability capability : PoolCapability.values()) {
                if (!snapshot.allows(actor, capability)) {
                    continue;
                }
                if (!capabilities.getSiblings().isEmpty()) {
                    capabilities.append(Component.literal(", "));
                }
                capabilities.append(EssenceMultiplayerCommandOutput.text("capability." + capability.name().toLowerCase(Locale.ROOT)));
            }
            EssenceMultiplayerCommandOutput.line(
                    source,
                    "your_access",
                    capabilities.getSiblings().isEmpty() ? EssenceMultiplayerCommandOutput.text("none") : capabilities
            );

            EssenceCommandUtil.send(source, EssenceCommandUtil.section(EssenceMultiplayerCommandOutput.text("team.stored")));
            // Units are read by the actor's UUID. Every registered essence gets its own line, in
            // registry order.
            ReservoirService.View reservoir = data.reservoirs().read(actor);
            for (EssenceDefinition definition : EssenceRegistry.values()) {
                EssenceCommandUtil.send(source, EssenceCommandUtil.line(
                        EssenceText.essence(definition),
                        EssenceMultiplayerCommandOutput.amount(reservoir.units(definition.id()))
                ));
            }
        } else {
            // Without a snapshot, the readiness detail is shown as a warning in place of pool
            // details.
            EssenceMultiplayerCommandOutput.line(source, "details", EssenceCommandUtil.warn(resolution.readiness().detail()));
        }

        // Under a non-native authority the footer names that provider instead of linking the
        // native interface command.
        if (data.membershipAuthority() != MembershipAuthority.NATIVE) {
            EssenceCommandUtil.send(source, EssenceCommandUtil.muted(
                    EssenceMultiplayerCommandOutput.text("team.provider_guidance", data.membershipAuthority().displayName())
            ));
        } else {
            EssenceCommandUtil.send(source, EssenceCommandUtil.command(
                    "/essence team interface",
                    EssenceMultiplayerCommandOutput.text("team.interface_help")
            ));
        }
        return 1;
    }

    @FunctionalInterface
    private interface Operation {
        /**
         * Returning null tells execute to print no success line.
         */
        Component run(NativeMembershipService membership, UUID actor, CommandContext<CommandSourceStack> command);
    }
}
