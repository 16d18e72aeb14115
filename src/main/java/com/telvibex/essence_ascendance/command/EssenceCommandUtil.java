/*
 * Builds styled chat components for command output, sends them to a command source as success or
 * failure, checks the gamemaster permission level, and turns typed text into identifiers. The
 * colour helpers each copy their input before styling and so leave the caller's component
 * unchanged, and they compose: fail runs through bad, line through muted and value. Ids typed
 * without a namespace are placed in this mod's namespace, and tab completion matches either the
 * full id or its path alone.
 */
package com.telvibex.essence_ascendance.command;

import com.telvibex.essence_ascendance.EssenceAscendance;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

/** Chat output, styling and permission helpers shared by the /essence command files. */
final class EssenceCommandUtil {
    /**
     * Thrown by resolveResourceId when the input is null or does not parse, so brigadier reports
     * it as a command syntax error.
     */
    private static final SimpleCommandExceptionType INVALID_ID =
            new SimpleCommandExceptionType(Component.literal("Invalid resource id"));

    private EssenceCommandUtil() {}

    static void send(CommandSourceStack source, Component message) {
        // The false flag keeps the message from also being broadcast to other operators.
        source.sendSuccess(() -> message, false);
    }

    static void fail(CommandSourceStack source, Component message) {
        // Failures are always recoloured red through bad, whatever style the message already had.
        source.sendFailure(bad(message));
    }

    static void fail(CommandSourceStack source, String message) {
        // A null message becomes an empty red line instead of throwing.
        fail(source, Component.literal(message == null ? "" : message));
    }

    static Component title(Component text) {
        return text.copy().withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD);
    }

    static Component section(Component text) {
        return text.copy().withStyle(ChatFormatting.YELLOW);
    }

    static Component good(Component text) {
        return text.copy().withStyle(ChatFormatting.GREEN);
    }

    static Component bad(Component text) {
        return text.copy().withStyle(ChatFormatting.RED);
    }

    static Component warn(Component text) {
        return text.copy().withStyle(ChatFormatting.GOLD);
    }

    static Component warn(String text) {
        return warn(Component.literal(text));
    }

    static Component muted(Component text) {
        return text.copy().withStyle(ChatFormatting.GRAY);
    }

    static MutableComponent value(Component text) {
        return text.copy().withStyle(ChatFormatting.AQUA);
    }

    static MutableComponent value(String text) {
        return value(Component.literal(text));
    }

    /** "label: value", the label muted. */
    static Component line(Component label, Component value) {
        // For example, label "Level" and value "3" give a gray "Level", then ": ", then "3" in
        // whatever style the value carries.
        return Component.empty().append(muted(label)).append(Component.literal(": ")).append(value);
    }

    static Component line(Component label, String value) {
        return line(label, value(value));
    }

    static HoverEvent hoverText(Component text) {
        return new HoverEvent.ShowText(text);
    }

    /** A command the player can click to put into the chat box, followed by what it does. */
    static Component command(String command, Component help) {
        // Clicking only fills the chat box with the command and does not run it; hovering shows
        // the help text.
        return Component.empty()
                .append(Component.literal(command).withStyle(ChatFormatting.AQUA, ChatFormatting.UNDERLINE)
                        .withStyle(style -> style.withClickEvent(new ClickEvent.SuggestCommand(command))
                                .withHoverEvent(hoverText(help))))
                .append(Component.literal(" - "))
                .append(muted(help));
    }

    static boolean hasAdminPermission(CommandSourceStack source) {
        // Both permission checks require the gamemaster level; this one takes a source, which need
        // not be a player.
        return source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
    }

    static boolean isModerator(ServerPlayer player) {
        return player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
    }

    /** Reads a typed id; one without a namespace is in this mod's namespace. */
    static Identifier resolveResourceId(String input) throws CommandSyntaxException {
        // For example, "crystal" becomes "<mod id>:crystal", while "ns:crystal" is parsed as
        // typed; tryParse gives null for illegal characters.
        Identifier id = input == null ? null
                : Identifier.tryParse(input.indexOf(':') < 0 ? EssenceAscendance.MOD_ID + ":" + input : input);
        if (id == null) throw INVALID_ID.create();
        return id;
    }

    /** A catalog id: a bare path is in this mod's namespace. */
    static Identifier parseId(String id) {
        // Malformed input makes Identifier.parse throw directly here, not the INVALID_ID syntax
        // error.
        return id.indexOf(':') < 0 ? Identifier.fromNamespaceAndPath(EssenceAscendance.MOD_ID, id) : Identifier.parse(id);
    }

    /** Suggests the ids whose full form or path starts with what has been typed. */
    static CompletableFuture<Suggestions> suggestRegistryIds(SuggestionsBuilder builder, Collection<Identifier> ids) {
        // Lowercased so that input typed with capitals still matches the lowercase ids.
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        // Sorting gives a stable order, and matching on the path lets "cry" suggest "ns:crystal"
        // from any namespace.
        ids.stream().sorted().filter(id -> id.toString().startsWith(typed) || id.getPath().startsWith(typed))
                .forEach(id -> builder.suggest(id.toString()));
        return builder.buildFuture();
    }
}
