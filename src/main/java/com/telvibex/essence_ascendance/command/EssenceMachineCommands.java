/*
 * Builds the "machine <pos>" command tree with branches to start or stop processing, set link
 * modes, recover workpieces, force recovery for admins, and show status. Every branch runs through
 * execute, which prints a title and the position, then checks that the chunk is loaded, that the
 * block entity is a BoundMachine and that the player can reach it before running the branch's
 * Operation. A false result reports denied, and a true result reports updated except on the status
 * branch. Illegal argument, illegal state and arithmetic exceptions become failure messages, and
 * the command returns 1 only on success.
 */
package com.telvibex.essence_ascendance.command;

import com.telvibex.essence_ascendance.crucible.EssenceCrucibleBlockEntity;
import com.telvibex.essence_ascendance.infuser.EssenceInfuserBlockEntity;
import com.telvibex.essence_ascendance.machine.BoundMachine;
import com.telvibex.essence_ascendance.machine.MachineAction;
import com.telvibex.essence_ascendance.machine.MachineBinding;
import com.telvibex.essence_ascendance.machine.MachineLink;
import com.telvibex.essence_ascendance.network.ServerMenuAccess;
import com.telvibex.essence_ascendance.pylon.EssencePylonBlockEntity;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.ParsedCommandNode;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.UuidArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.commands.arguments.coordinates.Coordinates;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;

final class EssenceMachineCommands {
    private EssenceMachineCommands() {}

    static LiteralArgumentBuilder<CommandSourceStack> build() {
        RequiredArgumentBuilder<CommandSourceStack, Coordinates> machine =
                Commands.argument("machine", BlockPosArgument.blockPos());
        // Each pass registers one literal, and the enhanced-for variable is a fresh effectively
        // final binding per iteration, so each lambda keeps its own enabled value.
        for (boolean enabled : new boolean[]{true, false}) {
            machine.then(Commands.literal(enabled ? "start" : "stop").executes(context -> execute(
                    context,
                    (player, target, arguments) -> {
                        // The crucible's own boolean result is taken directly as the outcome.
                        if (target instanceof EssenceCrucibleBlockEntity crucible) {
                            return crucible.setProcessingEnabled(player, enabled);
                        }
                        if (target instanceof EssenceInfuserBlockEntity infuser) {
                            // The infuser's permission is checked first, and success is then
                            // judged by reading processingEnabled back rather than by the setter
                            // call.
                            if (!infuser.canPlayerConfigure(player)) {
                                return false;
                            }
                            infuser.setProcessingEnabled(player, enabled);
                            return infuser.processingEnabled() == enabled;
                        }
                        // Any other machine type cannot be started or stopped, so execute reports
                        // it as denied.
                        return false;
                    }
            )));
        }
        LiteralArgumentBuilder<CommandSourceStack> linking = Commands.literal("link");
        // Only the two modes that need no source are registered here, named by their lowercased
        // enum names, so AUTOMATIC becomes "automatic". A null source is passed for both.
        for (MachineLink.Mode mode : new MachineLink.Mode[]{MachineLink.Mode.AUTOMATIC, MachineLink.Mode.DISCONNECTED}) {
            linking.then(Commands.literal(mode.name().toLowerCase(Locale.ROOT)).executes(context -> execute(
                    context,
                    (player, target, arguments) -> EssenceMachineCommands.setLink(player, target, mode, null)
            )));
        }
        // The locked source pairs the player's current dimension with the given position, so this
        // command can only lock to a source in the player's own dimension.
        linking.then(Commands.literal("locked")
                .then(Commands.argument("source", BlockPosArgument.blockPos()).executes(context -> execute(
                        context,
                        (player, target, arguments) -> EssenceMachineCommands.setLink(
                                player,
                                target,
                                MachineLink.Mode.LOCKED,
                                new MachineLink.Source(
                                        player.level().dimension().identifier(),
                                        BlockPosArgument.getBlockPos(arguments, "source")
                                )
                        )
                ))));
        machine.then(linking);

        LiteralArgumentBuilder<CommandSourceStack> recovery = Commands.literal("recover-item");
        // Slot 0 is exposed as "input" and slot 1 as "output", and any machine that is not an
        // infuser is denied.
        for (int slot : new int[]{0, 1}) {
            recovery.then(Commands.literal(slot == 0 ? "input" : "output").executes(context -> execute(
                    context,
                    (player, target, arguments) -> target instanceof EssenceInfuserBlockEntity infuser
                            && infuser.recoverWorkpiece(player, slot))));
        }
        machine.then(recovery);
        // The requires check makes Brigadier hide and refuse this node for sources without admin
        // permission, and the recipient UUID is passed on to the machine's recover.
        machine.then(Commands.literal("recover")
                .requires(EssenceCommandUtil::hasAdminPermission)
                .then(Commands.argument("recipient", UuidArgument.uuid()).executes(context -> execute(
                        context,
                        (player, target, arguments) -> target.recover(
                                player,
                                UuidArgument.getUuid(arguments, "recipient")
                        )
                ))));
        // Returning true here adds no "updated" line, because execute skips that message when the
        // last parsed node is named "status".
        machine.then(Commands.literal("status").executes(context -> execute(context, (player, target, arguments) -> {
            // Read-only view, open to machine users and moderators.
            if (!target.authorize(player, MachineAction.USE)
                    && !EssenceCommandUtil.isModerator(player)) return false;
            CommandSourceStack source = context.getSource();
            MachineBinding binding = target.machineBinding();
            EssenceMultiplayerCommandOutput.line(source, "pool", EssenceMultiplayerCommandOutput.pool(source, binding.pool()));
            // The pool line itself prints "unbound" when the pool is null, so the authority is
            // shown only for a bound pool.
            if (binding.pool() != null) {
                EssenceMultiplayerCommandOutput.line(source, "authority",
                        binding.pool().authority().displayName());
            }
            EssenceMultiplayerCommandOutput.line(source, "machine.placer",
                    EssenceMultiplayerCommandOutput.player(source, binding.placer()));
            EssenceMultiplayerCommandOutput.line(source, "machine.personal_owner",
                    EssenceMultiplayerCommandOutput.player(source, binding.personalOwner()));
            EssenceMultiplayerCommandOutput.line(source, "machine.operator",
                    EssenceMultiplayerCommandOutput.player(source, binding.operator()));
            EssenceMultiplayerCommandOutput.line(source, "machine.recipient",
                    EssenceMultiplayerCommandOutput.player(source, binding.recipient()));
            EssenceMultiplayerCommandOutput.line(source, "machine.automation_recipient",
                    EssenceMultiplayerCommandOutput.player(source, binding.automationRecipient()));
            EssenceMultiplayerCommandOutput.line(source, "machine.paused",
                    binding.paused()
                            ? EssenceCommandUtil.warn(EssenceMultiplayerCommandOutput.text("yes"))
                            : EssenceCommandUtil.good(EssenceMultiplayerCommandOutput.text("no")));
            // These checks are independent, so a machine that matches several types would print
            // each matching section: link details for infusers and pylons, storage for crucibles.
            if (target instanceof EssenceInfuserBlockEntity infuser) {
                showLink(source, infuser.linkMode(), infuser.linkState(), infuser.linkedSource());
            }
            if (target instanceof EssencePylonBlockEntity pylon) {
                showLink(source, pylon.linkMode(), pylon.linkState(), pylon.linkedSource());
            }
            if (target instanceof EssenceCrucibleBlockEntity crucible) {
                EssenceMultiplayerCommandOutput.line(source, "machine.stored",
                        EssenceMultiplayerCommandOutput.amount(crucible.storedUnitsTotal()));
                EssenceMultiplayerCommandOutput.line(source, "machine.fill_limit",
                        String.format(Locale.ROOT, "%,d", crucible.localFillLimit()));
            }
            return true;
        })));
        return Commands.literal("machine").then(machine);
    }

    /**
     * Mode and state become translation keys from their lowercased enum names, so Mode.LOCKED
     * reads "machine.link_mode.locked". A null source prints "none", and otherwise it prints the
     * dimension followed by bracketed x, y, z.
     */
    private static void showLink(CommandSourceStack source, MachineLink.Mode mode,
                                 MachineLink.State state, MachineLink.Source linked) {
        EssenceMultiplayerCommandOutput.line(source, "machine.link_mode",
                EssenceMultiplayerCommandOutput.text("machine.link_mode." + mode.name().toLowerCase(Locale.ROOT)));
        EssenceMultiplayerCommandOutput.line(source, "machine.link_status",
                EssenceMultiplayerCommandOutput.text("machine.link_state." + state.name().toLowerCase(Locale.ROOT)));
        EssenceMultiplayerCommandOutput.line(source, "machine.link_source",
                linked == null ? EssenceMultiplayerCommandOutput.text("none") : Component.literal(linked.dimension()
                        + " [" + linked.pos().getX() + ", " + linked.pos().getY() + ", "
                        + linked.pos().getZ() + "]"));
    }

    /**
     * Only infusers and pylons accept link changes, and any other type returns false, which
     * execute reports as denied.
     */
    private static boolean setLink(ServerPlayer player, BoundMachine machine, MachineLink.Mode mode,
                                   MachineLink.Source source) {
        if (machine instanceof EssenceInfuserBlockEntity infuser) {
            return infuser.setLink(player, mode, source);
        }
        return machine instanceof EssencePylonBlockEntity pylon && pylon.setLink(player, mode, source);
    }

    /**
     * The title and position lines are sent before any check, so even unreachable or denied
     * attempts show which position was targeted.
     */
    private static int execute(CommandContext<CommandSourceStack> context,
                               Operation operation) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        BlockPos position = BlockPosArgument.getBlockPos(context, "machine");
        EssenceCommandUtil.send(context.getSource(),
                EssenceCommandUtil.title(EssenceMultiplayerCommandOutput.text("machine.title")));
        EssenceMultiplayerCommandOutput.line(context.getSource(), "machine.position",
                position.getX() + ", " + position.getY() + ", " + position.getZ());
        // The loaded-chunk test runs first, so the block entity is only read at loaded positions.
        // Short-circuiting also means bound_machine is bound before the cast passed to canReach.
        if (!player.level().hasChunkAt(position)
                || !(player.level().getBlockEntity(position) instanceof BoundMachine bound_machine)
                || !ServerMenuAccess.canReach(player, (BlockEntity) bound_machine)) {
            EssenceCommandUtil.fail(context.getSource(), EssenceMultiplayerCommandOutput.text("machine.unreachable"));
            return 0;
        }
        try {
            if (!operation.run(player, bound_machine, context)) {
                EssenceCommandUtil.fail(context.getSource(), EssenceMultiplayerCommandOutput.text("machine.denied"));
                return 0;
            }
            // Each branch's last node is a literal or an argument, and only the status branch ends
            // in a node named "status".
            if (!context.getNodes().getLast().getNode().getName().equals("status")) {
                EssenceCommandUtil.send(context.getSource(), EssenceCommandUtil.good(
                        EssenceMultiplayerCommandOutput.text("machine.updated")));
            }
            return 1;
        } catch (IllegalArgumentException | IllegalStateException | ArithmeticException failure) {
            EssenceCommandUtil.fail(context.getSource(), failure.getMessage());
            return 0;
        }
    }

    /**
     * Operation exists so branch lambdas can throw CommandSyntaxException from argument reads such
     * as getBlockPos or getUuid. Its third parameter is the same command context, which the
     * lambdas call arguments.
     */
    @FunctionalInterface
    private interface Operation {
        boolean run(ServerPlayer player, BoundMachine target, CommandContext<CommandSourceStack> context)
                throws CommandSyntaxException;
    }
}
